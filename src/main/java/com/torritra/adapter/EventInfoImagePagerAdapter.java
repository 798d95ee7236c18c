/*
 * Supplies the pages of a ViewPager that shows event banner images, one per EventBanner in the
 * list it is given. Each page is a freshly inflated view. instantiateItem adds that view to the
 * container and returns it as its own key, which isViewFromObject checks by identity and
 * destroyItem removes.
 */
package com.torritra.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torritra.R;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.models.statecall.EventBanner;

import java.util.List;

public class EventInfoImagePagerAdapter extends PagerAdapter {


    private Context context;
    private GeneralHelper generalHelper;
    private List<EventBanner> listItems;
    private int adapterType;
    private boolean mIsDefaultItemSelected = false;

    public EventInfoImagePagerAdapter(Context context, List<EventBanner> listItems) {
        this.context = context;
        this.listItems = listItems;
        this.generalHelper = new GeneralHelper(context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent, so it is attached to the pager only by the addView call
        // below.
        View v = LayoutInflater.from(context).inflate(R.layout.single_layout_event_info_image, null);
        try {
            ImageView imageCover = v.findViewById(R.id.ivEventInfo);
            String image_url;
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.placeholder_event_info_banner)
                    .error(R.drawable.placeholder_event_info_banner);

            // A null or empty file name hides the image and falls back to the placeholder.
            // Otherwise the URL joins the stored organiser id, a fixed path segment and the file
            // name.
            if(listItems.get(position).getImgFileName()!=null && !listItems.get(position).getImgFileName().equals("")) {

                imageCover.setVisibility(View.VISIBLE);
                image_url= "https://cdn.eventapp.example/app_banner/"+generalHelper.loadPreferences(Utility.ORGANIZER_ID)+"/800/"+ listItems.get(position).getImgFileName() ;

            }
            else {
                image_url ="";
                imageCover.setVisibility(View.GONE);
            }

            generalHelper.printLog("banner_url",image_url+" ");

            // Glide shows the placeholder while the image loads and also if the request fails.
            if (!image_url.isEmpty())
                Glide.with(context).setDefaultRequestOptions(requestOptions)
                        .load(image_url).into(imageCover);
            else
                imageCover.setImageResource(R.drawable.placeholder_event_info_banner);

            // If anything above throws, the stack trace is printed and the view is returned
            // without being added to the container.
            container.addView(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // One page per banner in the list.
        return listItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
