/*
 * Builds the view for one page of the guide, showing the image picked by the inherited
 * current_page index. The inherited is_end_page flag decides which button appears: the skip button
 * on earlier pages, the hide button on the end page. A click on either button is passed to the
 * inherited listener's onSkip with the clicked view.
 */
package cn.prirenix.app.application.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.prirenix.app.application.R;

import lib.custom.fragment.GuideFragment;

//向导页
public class GuidePageFragment extends GuideFragment.Page {
    /**
     * Indexed by current_page, so the page index must be 0 or 1; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public final static int[] images = { R.drawable.guide1, R.drawable.guide2 };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_guide_page, container, false);

        ImageView img = (ImageView) view.findViewById(R.id.imageContent);
        img.setImageDrawable(getActivity().getResources().getDrawable(images[current_page]));
        final View btn_skip = view.findViewById(R.id.skipButton);
        final View btn_hide = view.findViewById(R.id.hideButton);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == btn_skip) {
                    listener.onSkip(v);
                } else {
                    listener.onSkip(v);
                }
            }
        };
        btn_skip.setOnClickListener(clickListener);
        btn_hide.setOnClickListener(clickListener);

        btn_skip.setVisibility(is_end_page ? View.GONE : View.VISIBLE);
        btn_hide.setVisibility(is_end_page ? View.VISIBLE : View.GONE);
        return view;
    }
}
