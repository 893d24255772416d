/*
 * Shows an ordered list of page fragment classes in a ViewPager, one page per class. Pages are
 * added with addPage and the adapter reads that list each time the pager asks for a count or an
 * item. Each page is built by class name with arguments giving its position and whether it is the
 * last page. A Page reads those arguments in onCreate and passes skip presses to its host
 * activity, which must implement OnGuideSkip.
 */
package lib.custom.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import lib.custom.R;

public class GuideFragment<P extends GuideFragment.Page> extends Fragment {
    private static final String CURRENT_PAGE = "current_page";
    private static final String IS_END_PAGE = "is_end_page";
    /**
     * Stays null until the first addPage; clearPages sets it back to null, which getCount reports
     * as zero pages.
     */
    private ArrayList<Class<P>> _pages;

    /**
     * A null class is ignored. A class added twice appears at two positions.
     */
    public void addPage(Class<P> cls) {
        if (cls != null) {
            if (_pages == null)
                _pages = new ArrayList<>();
            _pages.add(cls);
        }
    }

    public void clearPages() {
        _pages = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_guide, container, false);

        // Child fragment manager, so the page fragments belong to this fragment rather than to the
        // activity.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putInt(CURRENT_PAGE, position);
                // For three pages, only position 2 gets true.
                args.putBoolean(IS_END_PAGE, position == _pages.size() - 1);
                // Fragment.instantiate builds the page from its class name, so each page class
                // needs a public no-argument constructor.
                return Fragment.instantiate(getContext(), _pages.get(position).getName(), args);
            }

            @Override
            public int getCount() {
                return _pages == null ? 0 : _pages.size();
            }
        };
        ViewPager pager = (ViewPager) v.findViewById(R.id.viewPager);
        pager.setAdapter(adapter);
        return v;
    }


    public interface OnGuideSkip {
        void onSkip(View v);
    }

    public static abstract class Page extends Fragment {
        protected OnGuideSkip listener;

        protected int current_page;
        protected boolean is_end_page;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the page keeps the defaults, page 0 and not the end page.
            if (getArguments() != null) {
                current_page = getArguments().getInt(CURRENT_PAGE);
                is_end_page = getArguments().getBoolean(IS_END_PAGE);
            }
        }

        public void onSkipPressed(View v) {
            if (listener != null)
                listener.onSkip(v);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            try {
                listener = (OnGuideSkip) activity;
            } catch (ClassCastException e) {
                // The message names the interface, for example "... must implement OnGuideSkip".
                throw new ClassCastException(activity.toString() + " must implement %s"
                        .replaceAll("%s", OnGuideSkip.class.getSimpleName()));
            }
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Cleared so onSkipPressed does nothing while the page is detached.
            listener = null;
        }
    }
}
