/*
 * Lists visitor passes in a RecyclerView, one card per Bean_Passes showing the pass number and its
 * PDF path. Tapping a card hands the displayed path to the hosting DashBoardActivity's DownFile
 * method.
 */
package com.ixbevan.opticexpo.Adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Bean.Bean_Passes;
import com.ixbevan.opticexpo.R;

import java.util.ArrayList;

public class AdapterPasses extends RecyclerView.Adapter<AdapterPasses.ViewHolder> {

    private ArrayList<Bean_Passes> arrayList;
    private Activity activity;
    private FragmentManager fm;

    public AdapterPasses(Activity activity, ArrayList<Bean_Passes> arrayList ){
        this.arrayList = arrayList;
        this.activity = activity;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvPassNo,tvPdfPath;
        protected CardView cvPass;

        public ViewHolder(View v) {
            super(v);


            cvPass = (CardView) v.findViewById(R.id.pass_card);
            tvPassNo = (TextView) v.findViewById(R.id.pass_tv_no);
            tvPdfPath = (TextView) v.findViewById(R.id.pass_pdf_path);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.passes_frag_design, null);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        holder.tvPassNo.setText(arrayList.get(position).getPassNo());
        holder.tvPdfPath.setText(arrayList.get(position).getPdfPath());

        // The click reads the path back from the TextView and trims it, so it uses whatever text
        // was last bound to this holder. The activity must be a DashBoardActivity, or the cast
        // fails when a card is tapped.
        holder.cvPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashBoardActivity)activity).DownFile(holder.tvPdfPath.getText().toString().trim());

            }
        });
        // The typeface asset is loaded on every bind and applies to the pass number only.
        Typeface typeFace = Typeface.createFromAsset(activity.getAssets(), "Railway.otf");
        holder.tvPassNo.setTypeface(typeFace);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items.
        return (null != arrayList ? arrayList.size() : 0);
    }
}
