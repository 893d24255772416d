/*
 * Shows the products in the home drawer and lets the user switch to another product. onCreateView
 * inflates the layout and keeps its root. onResume then finds the list in that root and binds it
 * to the static products list, building a new adapter on every resume. Each row shows the product
 * name and a second line giving its registration state. A tap hands the product to HomeActivity
 * and closes the drawer.
 */
package cn.prirenix.app.application.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.model.Product;

import java.util.ArrayList;

public class DrawerFragment extends Fragment {
    /**
     * Shared list the adapter reads from; it is read again on each onResume, so it must be filled
     * before the fragment resumes.
     */
    public static ArrayList<Product> products = null;

    private LinearLayout _drawerLinearLayout;
    private ListView _drawerListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _drawerLinearLayout = (LinearLayout)inflater.inflate(R.layout.fragment_drawer, container, false);
        return _drawerLinearLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        _drawerListView = (ListView) _drawerLinearLayout.findViewById(R.id.drawerListView);
        // Resource id 0 is passed because getView inflates its own two-line layout instead of
        // relying on the adapter's resource.
        final ArrayAdapter<Product> adapter = new ArrayAdapter<Product>(getActivity(), 0, products) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    convertView = inflater.inflate(android.R.layout.simple_list_item_2, null);
                }

                Product product = getItem(position);

                //判断是否注册，没有注册则无效
                TextView text = (TextView) convertView.findViewById(android.R.id.text1);
                text.setText(product.name);
                text.setTextColor(getResources().getColor(android.R.color.white));
                text = (TextView) convertView.findViewById(android.R.id.text2);
                // Three states: a currently valid registration shows its expiry date in gray;
                // registrations that exist but none valid now show the expired text in purple; no
                // registrations show the not-registered text in orange.
                if (product.isValid()) {
                    text.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    text.setText("有效期至 " + product.getExpireString());
                } else if (product.infos!=null && product.infos.size()>0){
                    text.setTextColor(getResources().getColor(android.R.color.holo_purple));
                    text.setText("超出有效期");
                } else {
                    text.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
                    text.setText("尚未注册");
                }

                return convertView;
            }
        };
        _drawerListView.setAdapter(adapter);
        _drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                _drawerListView.setSelection(position);
                // The product is read from the adapter by position and handed to the host
                // activity, which must be a HomeActivity or the casts below throw
                // ClassCastException.
                Product product = adapter.getItem(position);

                ((HomeActivity)getActivity()).changeProduct(product);
                ((HomeActivity)getActivity()).closeDrawer();
            }
        });
    }
}
