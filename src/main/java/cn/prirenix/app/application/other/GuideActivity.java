/*
 * Shows the product's guide topics as one list of group headers and their entries, and opens an
 * entry's stored HTML in WebActivity when it is tapped. onCreate reads the id, parent id and name
 * of every guide row from the product database. It sorts the rows so each entry sits next to its
 * group and binds them through an ArrayAdapter whose item id is the guide id. A tap on an entry
 * runs a second query for that id's content and either launches WebActivity with the HTML and name
 * as extras or shows a toast when no content is found.
 */
package cn.prirenix.app.application.other;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.base.ProductNavigationActivity;
import cn.prirenix.app.application.db.ProductDataBaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lib.custom.db.ResultSet;
import lib.custom.fragment.NavigationFragment;

public class GuideActivity extends ProductNavigationActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On KitKat and later the status bar is made translucent so the layout draws beneath it,
        // while older versions go fullscreen instead; this is why the navigation bar gets top
        // padding only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        else
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_guide);

        int paddingTop = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            paddingTop = getResources().getDimensionPixelSize(R.dimen.state_bar_height);
        NavigationFragment navigationBar = getNavigationFragment(R.id.navigationBarFragment);
        navigationBar.getView().setPadding(0,paddingTop,0,0);
        navigationBar.setBackButtonName(null);
        navigationBar.setOtherButtonName(null);
        navigationBar.setNavigationTitle(getString(R.string.main_button_title7));

        // Without a product no database is opened and the list gets no adapter, so it stays empty.
        if (getProduct() != null)
        {
            System.out.println(getProduct().id);
            ProductDataBaseHelper helper = new ProductDataBaseHelper(this, getProduct());
            SQLiteDatabase db = helper.getReadableDatabase();
            List<GuideData> guideDatas = new ArrayList<GuideData>();
            // Every row of the guide table is read; group headers are the rows whose GUIDE_PID is
            // -1, and entries point at their group through GUIDE_PID.
            Cursor c = new ResultSet(db.rawQuery("SELECT GUIDE_ID,GUIDE_PID,GUIDE_NAME FROM TYKW_GUIDE", null));
            while (c.moveToNext())
            {
                GuideData guide = new GuideData();
                guide.GUIDE_ID = c.getLong(c.getColumnIndex("GUIDE_ID"));
                guide.GUIDE_PID = c.getLong(c.getColumnIndex("GUIDE_PID"));
                guide.GUIDE_NAME = c.getString(c.getColumnIndex("GUIDE_NAME"));
                guideDatas.add(guide);
            }
            // Cursor and database are closed before sorting, so the list holds plain values and
            // the click handler opens its own connection later.
            c.close();
            db.close();

            Collections.sort(guideDatas, new Comparator<GuideData>()
            {
                @Override
                public int compare(GuideData lhs, GuideData rhs)
                {
                    // Groups compare by their own id and entries by their parent id, so a group
                    // and its entries share one key. Example: group id 3, two entries with PID 3
                    // and group id 5 give keys 3, 3, 3, 5, so group 3 and its entries come ahead
                    // of group 5. Collections.sort is stable, so rows with equal keys keep the
                    // order the query returned.
                    if (lhs.GUIDE_PID == -1 && rhs.GUIDE_PID == -1)
                        return (int)(lhs.GUIDE_ID - rhs.GUIDE_ID);
                    else if (lhs.GUIDE_PID == -1)
                        return (int)(lhs.GUIDE_ID - rhs.GUIDE_PID);
                    else if (rhs.GUIDE_PID == -1)
                        return (int)(lhs.GUIDE_PID - rhs.GUIDE_ID);
                    else
                        return (int)(lhs.GUIDE_PID - rhs.GUIDE_PID);
                }
            });

            ArrayAdapter<GuideData> adapter = new ArrayAdapter<GuideData>(this, 0, guideDatas) {
                @Override
                public long getItemId(int position) {
                    // The guide id becomes the ListView item id, which onItemClick receives as id
                    // and puts into the content query.
                    return getItem(position).GUIDE_ID;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    GuideData data = getItem(position);
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View view;
                    // A row is inflated on every call, using the group layout for PID -1 rows and
                    // the cell layout for entries; both layouts must hold a TextView with
                    // android.R.id.title.
                    if (getItem(position).GUIDE_PID == -1)
                        view = inflater.inflate(R.layout.guide_list_group, null);
                    else
                        view = inflater.inflate(R.layout.guide_list_cell, null);

                    TextView textView = (TextView) view.findViewById(android.R.id.title);
                    textView.setText(data.GUIDE_NAME);
                    textView.setGravity(Gravity.CENTER_VERTICAL);

                    return view;
                }

                @Override
                public boolean isEnabled(int position) {
                    // Group rows report disabled, so the ListView delivers no clicks for them and
                    // only entries reach onItemClick.
                    return getItem(position).GUIDE_PID == - 1 ? false : super.isEnabled(position);
                }
            };

            ListView listView = (ListView)findViewById(android.R.id.list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ProductDataBaseHelper helper = new ProductDataBaseHelper(GuideActivity.this, getProduct());
                    SQLiteDatabase db = helper.getReadableDatabase();
                    String html = null;
                    // Only the first matching row is read; with no match or a null column, html
                    // stays null and the toast path runs.
                    Cursor c = new ResultSet(db.rawQuery("SELECT GUIDE_CONTENT FROM TYKW_GUIDE WHERE GUIDE_ID = " + id, null));
                    if (c.moveToNext())
                    {
                        html = c.getString(0);
                    }
                    c.close();
                    db.close();

                    // The item is taken from the adapter by position to supply the name for the
                    // toast or the page title.
                    GuideData data = (GuideData) parent.getAdapter().getItem(position);
                    if (html == null)
                        Toast.makeText(GuideActivity.this, data.GUIDE_NAME + "\n找不到数据", Toast.LENGTH_SHORT).show();
                    else
                    {
                        // WebActivity reads these same "web.html" and "web.title" extras, and with
                        // no "web.url" extra it renders the HTML string.
                        Intent intent = new Intent(GuideActivity.this, WebActivity.class);
                        intent.putExtra("web.html", html);
                        intent.putExtra("web.title", data.GUIDE_NAME);
                        startActivity(intent);
                    }
                }
            });

        }

        verifySubject();
    }

    /**
     * Holds one guide row; GUIDE_PID is -1 for a group header, and GUIDE_CONTENT is not filled
     * here because content is fetched per click.
     */
    public static class GuideData
    {
        public long GUIDE_ID = 0;
        public long GUIDE_PID = 0;
        public String GUIDE_NAME = null;
        public String GUIDE_CONTENT = null;
    }

}
