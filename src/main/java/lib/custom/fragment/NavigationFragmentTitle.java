package lib.custom.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import lib.custom.R;

/**
 * A navigation bar with the same buttons and listener as its parent, but using the title layout
 * and adding an optional subtitle. The subtitle is stored under its own argument key and is drawn
 * into the same title view, so a set subtitle replaces the visible title. The title field itself
 * stays unchanged.
 */
public class NavigationFragmentTitle extends NavigationFragment {
    protected static final String NAVIGATION_SUBTITLE = "Key.NavigationSubTitle";

    /**
     * Null until setNavigationSubTitle runs or onCreate restores it from the arguments.
     */
    protected String _navigationSubTitle = null;

    @SuppressLint("ValidFragment")
    public NavigationFragmentTitle(String backButtonName, String title, String otherButtonName) {
        // super() runs the parent constructor, which already calls the overridden initArguments
        // before this class's fields are set. The call below rebuilds the bundle with the given
        // texts.
        super();
        _backButtonName = backButtonName;
        _navigationTitle = title;
        _otherButtonName = otherButtonName;

        initArguments();
    }

    public NavigationFragmentTitle() {
        this(null, null, null);
    }

    @Override
    public void initArguments() {
        Bundle args = new Bundle();
        args.putString(BACK_BUTTON_NAME, _backButtonName);
        args.putString(NAVIGATION_TITLE, _navigationTitle);
        args.putString(OTHER_BUTTON_NAME, _otherButtonName);
        // At construction the subtitle is null, so the key is stored with a null value and
        // restored as null.
        args.putString(NAVIGATION_SUBTITLE, _navigationSubTitle);
        setArguments(args);
    }

    public void setNavigationSubTitle(String title) {
        setNavigationSubTitle(title, false);
    }

    /**
     * The subtitle is written to the title view, so it replaces the shown title. Passing null
     * hides that view.
     */
    public void setNavigationSubTitle(String title, boolean animationChanged) {
        _navigationSubTitle = title;
        setText(title, NAVIGATION_SUBTITLE, android.R.id.title);
    }

    /**
     * Separate copy because the parent's setText is private; the view goes through showText.
     */
    private void setText(String title, String key, int id) {
        getArguments().putString(key, title);
        View v = getView();
        if (v != null)
            showText(v, id, title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The parent's onCreate has already restored the other three texts; only the subtitle
            // is read here.
            _navigationSubTitle = getArguments().getString(NAVIGATION_SUBTITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_navigation_title, container, false);

        View b = v.findViewById(android.R.id.closeButton);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_listener != null)
                    _listener.onNavigationBack();
            }
        });

        b = v.findViewById(android.R.id.button1);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_listener != null)
                    _listener.onNavigationButtonClick((Button) view);
            }
        });

        // The stored texts go into the new view. A subtitle, as setNavigationSubTitle does, takes
        // the title's view, so only a set one is shown there.
        showText(v, android.R.id.text1, _backButtonName);
        showText(v, android.R.id.title, _navigationTitle);
        showText(v, android.R.id.button1, _otherButtonName);
        if (_navigationSubTitle != null)
            showText(v, android.R.id.title, _navigationSubTitle);
        return v;
    }
}
