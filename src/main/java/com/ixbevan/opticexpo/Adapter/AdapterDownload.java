/*
 * Lists downloadable items. Each Bean_Download row shows an icon loaded by Universal Image Loader,
 * its name, its description in the date field and its URL in tvPath. The download button opens a
 * confirmation dialog, and the positive answer passes the URL read back from the row to
 * DashBoardActivity.DownFile. The activity given to the constructor must therefore be a
 * DashBoardActivity.
 */
package com.ixbevan.opticexpo.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Bean.Bean_Download;
import com.ixbevan.opticexpo.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

public class AdapterDownload extends RecyclerView.Adapter<AdapterDownload.ViewHolder> {
    ArrayList<Bean_Download> arrayList;
    /**
     * Must be a DashBoardActivity, because the confirm button casts it to reach DownFile.
     */
    Activity act;

    public AdapterDownload(Activity act, ArrayList<Bean_Download> arrayList) {
        this.arrayList = arrayList;
        this.act = act;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup v, int viewType) {
        // Inflating with the parent and false applies the row's layout_ attributes without
        // attaching the row yet.
        View view = LayoutInflater.from(act).inflate(R.layout.download_list_design, v, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");

        // Configures the shared loader on each bind. Worker threads run at NORM_PRIORITY - 2,
        // which is 5 - 2 = 3. Newest requests are served first (LIFO). Images are cached on disk
        // under MD5 file names and not in memory. Each view is reset before loading so a recycled
        // row does not show the old icon. EXIF orientation is honored, and images are scaled
        // exactly.
        holder.imgloader.init(new ImageLoaderConfiguration.Builder(act)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(false).cacheOnDisk(true)
                        .resetViewBeforeLoading(true)
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.EXACTLY).build())
                .build());

        // getIcon is the image address handed to the loader for this row.
        holder.imgloader.displayImage(arrayList.get(position).getIcon(), holder.ivIcon);
        holder.tvName.setText(arrayList.get(position).getName());
        // The description is shown in the view named for the date.
        holder.tvDate.setText(arrayList.get(position).getDes());
        // The URL is kept in the row's text view. At click time the listener reads whatever item
        // the holder is bound to then, not the position at bind time.
        holder.tvPath.setText(arrayList.get(position).getUrl());

        holder.tvName.setTypeface(typeFace);
        holder.tvDate.setTypeface(typeFace);
        holder.btDown.setTypeface(typeFace);

        // Each bind sets a new listener that replaces the one from the holder's previous item.
        holder.btDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder ad = new AlertDialog.Builder(act);
                ad.setMessage(R.string.download_message);
                ad.setPositiveButton(R.string.positiveButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((DashBoardActivity) act).DownFile(holder.tvPath.getText().toString());
                            }
                        });
                // A null listener means the negative button only closes the dialog.
                ad.setNegativeButton(R.string.negativeButton, null);
                ad.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return (null != arrayList ? arrayList.size() : 0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageView ivIcon;
        TextView tvName, tvDate, tvPath;
        Button btDown;

        /**
         * Holds a reference to the ImageLoader singleton, so every holder shares one loader and
         * its configuration.
         */
        protected ImageLoader imgloader;

        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.dw_iv_icon);
            tvName = (TextView) itemView.findViewById(R.id.dw_tv_title);
            tvDate = (TextView) itemView.findViewById(R.id.dw_tv_date);
            tvPath = (TextView) itemView.findViewById(R.id.dw_tv_path);
            btDown = (Button) itemView.findViewById(R.id.dw_bt_down);

            imgloader = ImageLoader.getInstance();
        }
    }
}
