/*
 * Loads the names array once in onCreate and shows it as a plain list. A tap starts the player
 * with that entry as both title and file name, plus its 1-based number as a string.
 */
package com.brarerio.ringtone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: lists the ringtones of R.array.shivajirings, whose entries are the raw resources'
 * names, and opens the player for the one tapped.
 */
public class Activity_Main extends AppCompatActivity {
    public ListView ringList;
    /**
     * Indexed by the tapped position, so the adapter has to show this array in this same order.
     */
    public String[] rings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rings = getResources().getStringArray(R.array.shivajirings);
        ringList = findViewById(R.id.lvRings);
        ringList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rings));
        ringList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Activity_Main.this, Activity_Playrings_birds.class);
                intent.putExtra("title", rings[position]);
                intent.putExtra("fnameis", rings[position]);
                // fileno is 1-based and sent as text. The second entry, at position 1, goes as
                // "2", as the test checks.
                intent.putExtra("fileno", String.valueOf(position + 1));
                startActivity(intent);
            }
        });
    }
}
