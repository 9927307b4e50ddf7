/*
 * Displays news items or document entries, depending on a layout string fixed at construction. In
 * "news" mode, rows show title, description, date and a remote icon. In any other mode, rows show
 * the title and a fixed PDF icon, with date and description hidden.
 */
package com.ixbevan.opticexpo.Adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevan.opticexpo.Bean.Bean_News;
import com.ixbevan.opticexpo.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

public class AdapterNews extends RecyclerView.Adapter<AdapterNews.ViewHolder> {

    Activity act;
    ArrayList<Bean_News> arrayList;
    /**
     * Compared case-insensitively with "news". Because it never changes, every row in one adapter
     * takes the same branch of onBindViewHolder.
     */
    String layout;

    public AdapterNews(Activity act, ArrayList<Bean_News> arrayList, String layout) {
        this.arrayList = arrayList;
        this.act = act;
        this.layout = layout;
    }

    @Override
    public AdapterNews.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(act).inflate(R.layout.news_list_design, parent, false);
        AdapterNews.ViewHolder viewHolder = new AdapterNews.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AdapterNews.ViewHolder holder, int position) {
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");

        // Sets up the shared loader on every bind, even in non-news mode where no remote image is
        // loaded. Memory caching is off and disk caching is on, with LIFO task order.
        holder.imgloader.init(new ImageLoaderConfiguration.Builder(act).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).resetViewBeforeLoading(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).build()).build());

        if (layout.equalsIgnoreCase("news")) {

            // Visibility is set explicitly in both branches so each row's state comes from the
            // mode alone.
            holder.newDate.setVisibility(View.VISIBLE);
            holder.newdes.setVisibility(View.VISIBLE);
            holder.newName.setText(arrayList.get(position).getName());
            holder.newdes.setText(arrayList.get(position).getDes());
            holder.newDate.setText(arrayList.get(position).getDate());

            // Loads the item's icon URL asynchronously.
            holder.imgloader.displayImage(arrayList.get(position).getIcon(), holder.ivIcon);
            holder.newdes.setTypeface(typeFace);
            holder.newDate.setTypeface(typeFace);
            holder.newName.setTypeface(typeFace);
        } else {
            holder.newDate.setVisibility(View.GONE);
            holder.newdes.setVisibility(View.GONE);
            holder.newName.setText(arrayList.get(position).getName());
            holder.newdes.setText(arrayList.get(position).getDes());
            // Every row in this mode shows the same bundled ic_pdf drawable.
            holder.ivIcon.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_pdf));

            holder.newName.setTypeface(typeFace);
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (arrayList != null) ? arrayList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected ImageView ivIcon;
        protected TextView newName, newDate, newdes;
        protected ImageLoader imgloader;

        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.news_iv_icon);
            newName = (TextView) itemView.findViewById(R.id.news_tv_title);
            newDate = (TextView) itemView.findViewById(R.id.news_tv_date);
            newdes = (TextView) itemView.findViewById(R.id.news_tv_desc);
            // Each holder keeps a reference to the single shared ImageLoader returned by
            // getInstance.
            imgloader = ImageLoader.getInstance();
        }
    }


}
