/*
 * Shows exhibitor members in a RecyclerView, in one of two row layouts picked from a user
 * preference. It also filters the list by company name. The full-detail row has buttons that open
 * the dialer, a prefilled new-contact screen, a share chooser, or a popup dialog with the member's
 * details. The adapter keeps two list references. arrayList is what gets bound and counted.
 * arrayListFilter keeps the list given to the constructor, so every filter pass searches the full
 * set. Each filter result replaces arrayList, and notifyDataSetChanged then redraws the rows.
 */
package com.ixbevan.opticexpo.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevan.opticexpo.Bean.Bean_Members;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.UserUtility;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

public class AdapterMemberList extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    Activity act;
    /**
     * Rows currently on screen. Every bind and click handler reads from it, and publishResults
     * reassigns it to each filter result.
     */
    ArrayList<Bean_Members> arrayList;
    /**
     * Unfiltered source list. It is never reassigned after construction, so a later query searches
     * all members, not just the previous result.
     */
    ArrayList<Bean_Members> arrayListFilter;
    /**
     * Dialog from the latest View click. Each click overwrites it with a new Dialog.
     */
    Dialog dd;
    /**
     * Created on first getFilter call and reused afterwards.
     */
    ValueFilter valueFilter;

    public AdapterMemberList(Activity act, ArrayList<Bean_Members> arrayList) {
        this.act = act;
        this.arrayList = arrayList;
        // Both fields start as the same list object, so before any filtering the shown rows are
        // the full list.
        this.arrayListFilter = arrayList;
    }

    @Override
    public int getItemViewType(int position) {
        int vType;
        if (UserUtility.getUtiPreference().equalsIgnoreCase("pa") || UserUtility.getUtiPreference().equalsIgnoreCase("no")) {
            vType = 2;
        } else {
            vType = 0;
        }
        return vType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Covers both values getItemViewType can return, 0 and 2.
        switch (viewType) {
            case 0:
                viewHolder = new ViewHolder0(LayoutInflater.from(act).inflate(R.layout.member_list_design, parent, false));
                break;
            case 2:
                viewHolder = new ViewHolder2(LayoutInflater.from(act).inflate(R.layout.member_list_design_gen, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 0:
                final ViewHolder0 vh0 = (ViewHolder0) holder;
                // The font is loaded from assets on every bind and is also captured by the popup
                // built in the View click handler.
                final Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
                vh0.imgloader = ImageLoader.getInstance();
                // Sets up the shared ImageLoader with LIFO task order, so the most recently
                // requested images load first. Images are cached in memory and on disk. This is
                // the only one of the three configurations here that turns memory caching on.
                vh0.imgloader.init(new ImageLoaderConfiguration.Builder(act).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).build()).build());
                // Loads the logo URL asynchronously into the row's ImageView.
                vh0.imgloader.displayImage(arrayList.get(position).getLogo(), vh0.ivLogo);
                vh0.tvId.setText(arrayList.get(position).getId());
                vh0.tvDesi.setText(arrayList.get(position).getDesi());
                vh0.tvName.setText(arrayList.get(position).getName());
                vh0.tvEmail.setText(arrayList.get(position).getEmail());
                vh0.tvCompany.setText(arrayList.get(position).getCompny());
                vh0.tvDealing.setText(arrayList.get(position).getDeal());
                vh0.btMob.setText(arrayList.get(position).getMobile());
                vh0.tvCompany.setTypeface(typeFace);
                vh0.tvDealing.setTypeface(typeFace);
                vh0.btMob.setTypeface(typeFace);
                vh0.btSave.setTypeface(typeFace);
                vh0.btView.setTypeface(typeFace);
                vh0.btShare.setTypeface(typeFace);

                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. Uri.encode escapes characters such as '#' so they stay inside the tel:
                // URI.
                vh0.btMob.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + Uri.encode(arrayList.get(position).getMobile())));
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        act.startActivity(callIntent);
                    }
                });
                // Opens the system new-contact screen with the member's name and mobile number
                // filled in. The user still confirms the save there.
                vh0.btSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, arrayList.get(position).getName());
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, arrayList.get(position).getMobile());
                        act.startActivity(intent);
                    }
                });
                vh0.btView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Builds a fresh popup on each click from member_popup, filled from the
                        // same position as the row.
                        dd = new Dialog(act);
                        // Inflated without a parent because the view is attached later through
                        // dd.setContentView.
                        View v1 = act.getLayoutInflater().inflate(R.layout.member_popup, null);
                        final TextView tvName, tvEmail, tvContact, tvDesignation;
                        tvName = (TextView) v1.findViewById(R.id.mp_tv_name);
                        tvEmail = (TextView) v1.findViewById(R.id.mp_tv_email);
                        tvContact = (TextView) v1.findViewById(R.id.mp_tv_contact);
                        tvDesignation = (TextView) v1.findViewById(R.id.mp_tv_designation);
                        ImageView ivPro;
                        ivPro = (ImageView) v1.findViewById(R.id.mp_iv_pro);
                        final ImageLoader imgloader = ImageLoader.getInstance();
                        // Same setup as the row loader, except in-memory caching is off.
                        imgloader.init(new ImageLoaderConfiguration.Builder(act).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).resetViewBeforeLoading(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).build()).build());

                        Button btContact, btShare;
                        btContact = (Button) v1.findViewById(R.id.mp_bt_save);
                        btShare = (Button) v1.findViewById(R.id.mp_bt_share);

                        tvName.setText(arrayList.get(position).getName());
                        tvEmail.setText(arrayList.get(position).getEmail());
                        tvDesignation.setText(arrayList.get(position).getDesi());
                        imgloader.displayImage(arrayList.get(position).getLogo(), ivPro);
                        tvContact.setText(arrayList.get(position).getMobile());
                        tvName.setTypeface(typeFace);
                        tvEmail.setTypeface(typeFace);
                        tvContact.setTypeface(typeFace);
                        tvDesignation.setTypeface(typeFace);
                        btContact.setTypeface(typeFace);
                        btShare.setTypeface(typeFace);
                        // In the popup, the mp_bt_save button opens the dialer with the member's
                        // mobile number, like the row's number button.
                        btContact.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                callIntent.setData(Uri.parse("tel:" + Uri.encode(arrayList.get(position).getMobile())));
                                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                act.startActivity(callIntent);
                            }
                        });
                        // Builds the shared text from the popup's TextViews, so it repeats exactly
                        // what the dialog shows.
                        btShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                // Four labelled lines separated by newlines, e.g. "Name: X\nEmail:
                                // Y\nContact: Z\nDesignation: W".
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "Name: " + tvName.getText().toString() + "\nEmail: " + tvEmail.getText().toString() + "\nContact: " + tvContact.getText().toString() + "\nDesignation: " + tvDesignation.getText().toString());
                                act.startActivity(Intent.createChooser(sendIntent, tvName.getText().toString()));
                            }
                        });
                        dd.setContentView(v1);
                        Window window = dd.getWindow();
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        // Starts from the window's current attributes so that only the width,
                        // height and gravity below change.
                        lp.copyFrom(window.getAttributes());
                        //This makes the dialog take up the full width
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        lp.gravity = Gravity.CENTER;

                        // Applied before show(); the popup then fills the screen width and is only
                        // as tall as its content.
                        window.setAttributes(lp);
                        dd.show();

                    }
                });
                // Same four-line text as the popup share, but read straight from the bean instead
                // of from views.
                vh0.btShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Name: " + arrayList.get(position).getName() + "\nEmail: " + arrayList.get(position).getEmail() + "\nContact: " + arrayList.get(position).getMobile() + "\nDesignation: " + arrayList.get(position).getDesi());
                        // The chooser's title is the member's name.
                        act.startActivity(Intent.createChooser(sendIntent, arrayList.get(position).getName()));
                    }
                });
                break;

            // Compact layout: logo, id, company, dealing, type and name only. It has no buttons,
            // so no click handlers are set.
            case 2:
                final ViewHolder2 vh2 = (ViewHolder2) holder;
                final Typeface typeFace1 = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
                vh2.imgloader = ImageLoader.getInstance();
                vh2.imgloader.init(new ImageLoaderConfiguration.Builder(act).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).resetViewBeforeLoading(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).build()).build());
                vh2.imgloader.displayImage(arrayList.get(position).getLogo(), vh2.ivLogo);
                vh2.tvId.setText(arrayList.get(position).getId());
                vh2.tvCompany.setText(arrayList.get(position).getCompny());
                vh2.tvDealing.setText(arrayList.get(position).getDeal());
                // The view named tvDesi gets the member's type here, not the designation; in this
                // layout the field is bound to gml_tv_type.
                vh2.tvDesi.setText(arrayList.get(position).getType());
                vh2.tvName.setText(arrayList.get(position).getName());
                vh2.tvCompany.setTypeface(typeFace1);
                vh2.tvDealing.setTypeface(typeFace1);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return (arrayList != null) ? arrayList.size() : 0;
    }
    @Override
    public Filter getFilter() {
        if (valueFilter == null) {

            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    /**
     * Matches members against the query on a worker thread. The result is then swapped into the
     * adapter on the UI thread.
     */
    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query returns the whole unfiltered list, which clears any earlier
            // filtering.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Bean_Members> filterList = new ArrayList<Bean_Members>();
                for (int i = 0; i < arrayListFilter.size(); i++) {
                    // Case-insensitive substring match on company name only. For example, "lens"
                    // becomes "LENS", which matches "OptiLens Ltd" because it uppercases to
                    // "OPTILENS LTD".
                    if ((arrayListFilter.get(i).getCompny().toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {

                        // Each match is copied field by field into a new Bean_Members, so the
                        // filtered list holds new objects rather than the source entries.
                        Bean_Members contacts = new Bean_Members();
                        contacts.setId(arrayListFilter.get(i).getId());
                        contacts.setCompny(arrayListFilter.get(i).getCompny());
                        contacts.setName(arrayListFilter.get(i).getName());
                        contacts.setDeal(arrayListFilter.get(i).getDeal());
                        contacts.setLogo(arrayListFilter.get(i).getLogo());
                        contacts.setMobile(arrayListFilter.get(i).getMobile());
                        contacts.setType(arrayListFilter.get(i).getType());
                        contacts.setEmail(arrayListFilter.get(i).getEmail());
                        contacts.setDesi(arrayListFilter.get(i).getDesi());
                        filterList.add(contacts);
                    }
                }
                // FilterResults needs both count and values. publishResults reads only values.
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = arrayListFilter.size();
                results.values = arrayListFilter;
            }
            return results;
        }


        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the shown list changes. arrayListFilter stays intact for the next query.
            arrayList = (ArrayList<Bean_Members>) results.values;
            notifyDataSetChanged();
        }
    }
    /**
     * Holder for the compact member_list_design_gen row; its views use the gml_ ids.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {

        TextView tvId, tvCompany, tvName, tvDealing, tvDesi;
        ImageView ivLogo;
        /**
         * Set in onBindViewHolder, not in the constructor.
         */
        ImageLoader imgloader;

        public ViewHolder2(View itemView) {
            super(itemView);
            tvId = (TextView) itemView.findViewById(R.id.gml_tv_id);
            tvCompany = (TextView) itemView.findViewById(R.id.gml_tv_company);
            tvName = (TextView) itemView.findViewById(R.id.gml_tv_name);
            tvDealing = (TextView) itemView.findViewById(R.id.gml_tv_dealing);
            tvDesi = (TextView) itemView.findViewById(R.id.gml_tv_type);

            ivLogo = (ImageView) itemView.findViewById(R.id.gml_iv_logo);

        }

    }

    /**
     * Holder for the full member_list_design row, including the four action buttons.
     */
    public class ViewHolder0 extends RecyclerView.ViewHolder {

        TextView tvId, tvCompany, tvDealing, tvDesi, tvName, tvEmail;
        Button btMob, btSave, btView, btShare;
        ImageView ivLogo;
        /**
         * Left null until onBindViewHolder assigns the shared ImageLoader instance.
         */
        ImageLoader imgloader;

        public ViewHolder0(View itemView) {
            super(itemView);
            tvId = (TextView) itemView.findViewById(R.id.ml_tv_id);

            tvCompany = (TextView) itemView.findViewById(R.id.ml_tv_company);
            tvDealing = (TextView) itemView.findViewById(R.id.ml_tv_dealing);

            tvDesi = (TextView) itemView.findViewById(R.id.ml_tv_desi);
            tvName = (TextView) itemView.findViewById(R.id.ml_tv_name);
            tvEmail = (TextView) itemView.findViewById(R.id.ml_tv_email);

            ivLogo = (ImageView) itemView.findViewById(R.id.ml_iv_logo);

            btMob = (Button) itemView.findViewById(R.id.ml_bt_number);
            btSave = (Button) itemView.findViewById(R.id.ml_bt_save);
            btView = (Button) itemView.findViewById(R.id.ml_bt_view);
            btShare = (Button) itemView.findViewById(R.id.ml_bt_share);
        }


    }

}
