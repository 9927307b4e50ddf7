/*
 * Shows a searchable list of participants in a RecyclerView, one pl_design row per
 * Bean_Participation, with a logo loaded by Universal Image Loader and text fields bound from the
 * bean. The rows read and count arrayList, while arrayListFilter keeps the list passed in.
 * ValueFilter matches a query against arrayListFilter on a worker thread, then swaps arrayList on
 * the UI thread and redraws, so clearing the query brings back the full list.
 */
package com.ixbevan.opticexpo.Adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevan.opticexpo.Bean.Bean_Participation;
import com.ixbevan.opticexpo.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

public class AdapterParticipation extends RecyclerView.Adapter<AdapterParticipation.ViewHolder> implements Filterable {

    Activity act;
    /**
     * arrayList is the list currently displayed and is replaced on each filter run;
     * arrayListFilter is never reassigned after construction and is the source every query
     * searches.
     */
    ArrayList<Bean_Participation> arrayList,arrayListFilter;
    ValueFilter valueFilter;
    ViewHolder holder;

    /**
     * Both fields start as the same list object, so until the first filter result is published the
     * rows show the list passed in.
     */
    public AdapterParticipation(Activity act, ArrayList<Bean_Participation> arrayList) {
        this.act=act;
        this.arrayList=arrayList;
        this.arrayListFilter=arrayList;
    }

    /**
     * Looks up the row's views once so that binding only sets values; imgloader is filled in at
     * bind time, not here.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageLoader imgloader;
        TextView tvId, tvCompany, tvProduct, tvName, tvEmail, tvStole;
        ImageView ivImg;

        public ViewHolder(View itemView) {
            super(itemView);

            tvId = (TextView) itemView.findViewById(R.id.pml_tv_id);
            tvCompany = (TextView) itemView.findViewById(R.id.pml_tv_company);
            tvProduct = (TextView) itemView.findViewById(R.id.pml_tv_product);
            tvName = (TextView) itemView.findViewById(R.id.pml_tv_name);
            tvEmail = (TextView) itemView.findViewById(R.id.pml_tv_email);
            tvStole = (TextView) itemView.findViewById(R.id.pml_tv_stall);
            ivImg = (ImageView) itemView.findViewById(R.id.pml_iv_logo);
        }

    }

    @Override
    public AdapterParticipation.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v= LayoutInflater.from(act).inflate(R.layout.pl_design,parent,false);
        return new AdapterParticipation.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdapterParticipation.ViewHolder holder, int position) {

        // The typeface is loaded from the Railway.otf asset on every bind and is applied only to
        // the name, email and stall fields below.
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");

        holder.imgloader = ImageLoader.getInstance();
        // Configures the shared loader singleton: images are cached on disk but not in memory,
        // LIFO queueing serves the newest request first, and the view is cleared before loading so
        // a recycled row does not keep its old logo.
        holder.imgloader.init(new ImageLoaderConfiguration.Builder(act).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(
                        new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
                                .resetViewBeforeLoading(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).build()).build());

        holder.imgloader.displayImage(arrayList.get(position).getImg(), holder.ivImg);

        // Every value is read from arrayList, so position indexes the current filtered list, not
        // the original one.
        holder.tvId.setText(arrayList.get(position).getId());
        holder.tvCompany.setText(arrayList.get(position).getName());
        holder.tvProduct.setText(arrayList.get(position).getDealing());
        holder.tvName.setText(arrayList.get(position).getCompany());
        holder.tvEmail.setText(arrayList.get(position).getEmail());
        // For a stall value of 12 this shows "Stall No: 12".
        holder.tvStole.setText("Stall No: "+arrayList.get(position).getStoal());

        holder.tvName.setTypeface(typeFace);
        holder.tvEmail.setTypeface(typeFace);
        holder.tvStole.setTypeface(typeFace);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // One filter is created on first request and reused for later calls.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {
        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Bean_Participation> filterList = new ArrayList<Bean_Participation>();
                // Each query scans arrayListFilter, not the last result, so both narrowing and
                // widening a query work from the full list.
                for (int i = 0; i < arrayListFilter.size(); i++) {
                    // Both sides are upper-cased, so this is a case-insensitive substring test on
                    // the name only: query "opt" becomes "OPT" and matches a name "Optic House"
                    // through "OPTIC HOUSE".
                    if ((arrayListFilter.get(i).getName().toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {

                        // Matches are copied field by field into new beans, so the filtered list
                        // holds copies rather than the beans from arrayListFilter.
                        Bean_Participation contacts = new Bean_Participation();

                        contacts.setId(arrayListFilter.get(i).getId());
                        contacts.setName(arrayListFilter.get(i).getName());
                        contacts.setImg(arrayListFilter.get(i).getImg());
                        contacts.setEmail(arrayListFilter.get(i).getEmail());
                        contacts.setMobile(arrayListFilter.get(i).getMobile());
                        contacts.setCompany(arrayListFilter.get(i).getCompany());
                        contacts.setStoal(arrayListFilter.get(i).getStoal());
                        contacts.setDealing(arrayListFilter.get(i).getDealing());

                        filterList.add(contacts);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // A null or empty query skips matching and publishes arrayListFilter itself,
                // restoring every row.
                results.count = arrayListFilter.size();
                results.values = arrayListFilter;
            }
            return results;
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, replacing the displayed list and redrawing all rows.
            arrayList = (ArrayList<Bean_Participation>) results.values;
            notifyDataSetChanged();
        }
    }
}
