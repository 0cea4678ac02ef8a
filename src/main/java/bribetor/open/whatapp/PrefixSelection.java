/*
 * Shows the countries_code entries in a list and returns the digits of the tapped entry as the
 * 'prefix' extra with RESULT_OK, then finishes. MainActivity starts it for a result and writes the
 * extra into its prefix field.
 */
package bribetor.open.whatapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class PrefixSelection extends AppCompatActivity {

    String[] acountrycode;
    ListView lsprefix;


    Context cn = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefix_selection);

        init();

        acountrycode = getResources().getStringArray(R.array.countries_code);
        ArrayAdapter adapter = new ArrayAdapter<String>(cn,
                android.R.layout.simple_list_item_1, acountrycode);
        lsprefix.setAdapter(adapter);

        lsprefix.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i matches the array because the adapter shows acountrycode in order;
                // non-digits are removed, e.g. '+44' gives '44'.
                String cid = acountrycode[i];
                cid = cid.replaceAll("[^0-9]", "");
                MyUtils.Toast(cn, "Selected : " + cid);
                Intent i1 = new Intent(cn, MainActivity.class);
                i1.putExtra("prefix", cid);
                setResult(RESULT_OK, i1);
                finish();
            }
        });


    }

    void init() {
        lsprefix = findViewById(R.id.lsprfix);
    }
}
