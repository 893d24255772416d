/*
 * A navigation bar fragment with a back button, a title and a second button. Its three texts are
 * kept in fields and copied into the arguments bundle, so onCreate can restore them after the
 * framework re-creates the fragment. Setters update the field and the arguments, and also the view
 * once it exists. Clicks on either button go to the host activity, which must implement
 * OnNavigationBarListener.
 */
package lib.custom.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lib.custom.R;

public class NavigationFragment extends Fragment {
    protected static final String BACK_BUTTON_NAME = "Key.BackButtonName";
    protected static final String NAVIGATION_TITLE = "Key.NavigationTitle";
    protected static final String OTHER_BUTTON_NAME = "Key.OtherButtonName";
    /**
     * Set in onAttach from the host activity and cleared in onDetach, so a click while the
     * fragment is detached is ignored.
     */
    protected OnNavigationBarListener _listener;

    protected String _backButtonName;
    protected String _navigationTitle;
    protected String _otherButtonName;

    public String getNavigationTitle() {
        return _navigationTitle;
    }

    public static NavigationFragment newInstance(String backButtonName, String title, String otherButtonName) {
        return new NavigationFragment(backButtonName, title, otherButtonName);
    }

    /**
     * Used by the framework when it re-creates the fragment. All texts are null, so all three text
     * views start hidden until onCreate restores the saved arguments.
     */
    public NavigationFragment(){
        this(null, null, null);
    }
    @SuppressLint("ValidFragment")
    public NavigationFragment(String backButtonName, String title, String otherButtonName) {
        _backButtonName = backButtonName;
        _navigationTitle = title;
        _otherButtonName = otherButtonName;

        initArguments();
    }

    /**
     * Replaces the whole arguments bundle with the three current fields, so any other key stored
     * there before is lost.
     */
    public void initArguments() {
        Bundle args = new Bundle();
        args.putString(BACK_BUTTON_NAME, _backButtonName);
        args.putString(NAVIGATION_TITLE, _navigationTitle);
        args.putString(OTHER_BUTTON_NAME, _otherButtonName);
        setArguments(args);
    }

    /**
     * Does the same as the single-argument setNavigationTitle; the boolean is not read.
     */
    public void setNavigationTitle(String title, boolean animationChanged) {
        _navigationTitle = title;
        setText(title, NAVIGATION_TITLE, android.R.id.title);
    }

    public void setNavigationTitle(String title) {
        _navigationTitle = title;
        setText(title, NAVIGATION_TITLE, android.R.id.title);
    }

    public void setBackButtonName(String title) {
        _backButtonName = title;
        // The back button's text goes to the text1 view, while its click handler is bound to the
        // closeButton view.
        setText(title, BACK_BUTTON_NAME, android.R.id.text1);
    }

    public void setOtherButtonName(String title) {
        _otherButtonName = title;
        setText(title, OTHER_BUTTON_NAME, android.R.id.button1);
    }

    /**
     * Writing into the arguments lets onCreate restore the text after re-creation. Before
     * onCreateView the view is null, so only the stored text changes.
     */
    private void setText(String title, String key, int id) {
        getArguments().putString(key, title);
        View v = getView();
        if (v != null)
            showText(v, id, title);
    }

    /**
     * Shows the text in the view of the given id, or hides that view for a null text.
     */
    protected static void showText(View v, int id, String title) {
        TextView tv = (TextView) v.findViewById(id);
        tv.setText(title);
        tv.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the texts that the constructor or the setters stored in the arguments.
        if (getArguments() != null) {
            _backButtonName = getArguments().getString(BACK_BUTTON_NAME);
            _navigationTitle = getArguments().getString(NAVIGATION_TITLE);
            _otherButtonName = getArguments().getString(OTHER_BUTTON_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_navigation, container, false);

        // The closeButton view triggers onNavigationBack.
        View b = v.findViewById(android.R.id.closeButton);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_listener != null)
                    _listener.onNavigationBack();
            }
        });

        // button1 both shows the other button's text and passes itself, cast to Button, to the
        // listener.
        b = v.findViewById(android.R.id.button1);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_listener != null)
                    _listener.onNavigationButtonClick((Button) view);
            }
        });

        // The stored texts go into the new view, since setText could not reach it before.
        showText(v, android.R.id.text1, _backButtonName);
        showText(v, android.R.id.title, _navigationTitle);
        showText(v, android.R.id.button1, _otherButtonName);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the interface fails here, when the fragment
            // attaches.
            _listener = (OnNavigationBarListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement %s"
                    .replaceAll("%s", OnNavigationBarListener.class.getSimpleName()));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }

    public interface OnNavigationBarListener {
        void onNavigationBack();

        void onNavigationButtonClick(Button btn);
    }
}
