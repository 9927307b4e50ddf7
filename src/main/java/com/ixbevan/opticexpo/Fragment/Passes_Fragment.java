/*
 * Shows a user's visitor passes in a two-column grid, built from a JSON string handed to the
 * fragment rather than fetched here. The string also travels in the fragment arguments, so a
 * fragment recreated through the no-argument constructor gets it back in onCreate. onViewCreated
 * wires the host activity's toolbar icons and then calls getPasses, which turns each array entry
 * into a Bean_Passes with its pass number and PDF path and hands the list to AdapterPasses.
 */
package com.ixbevan.opticexpo.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.SU_Activity;
import com.ixbevan.opticexpo.Adapter.AdapterPasses;
import com.ixbevan.opticexpo.Bean.Bean_Passes;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.UserUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Passes_Fragment extends Fragment {
    RecyclerView rvPasses;
    Activity act;
    ArrayList<Bean_Passes> arrayPasses;
    UserUtility uu;
    AdapterPasses adapterPasses;
    String passesJson;
    /**
     * The system uses this constructor when it recreates the fragment; onCreate then reads
     * passesJson back from the arguments.
     */
    public Passes_Fragment(){

    }

    /**
     * passesJson is kept in this field and in the fragment's arguments.
     */
    @SuppressLint("ValidFragment")
    public Passes_Fragment(String passesJson){
      // The field serves this instance at once; the arguments copy serves a recreated one.
      this.passesJson = passesJson;
      Bundle args = new Bundle();
      args.putString("passesJson", passesJson);
      setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.act = getActivity();
        uu = new UserUtility();
        if (getArguments() != null) {
            // Overwrites the field with the saved copy, so both constructors end with the same
            // value; without arguments it stays null and getPasses fills no grid.
            passesJson = getArguments().getString("passesJson");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passes_frag, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rvPasses = (RecyclerView) view.findViewById(R.id.pass_rv);
        // Two columns per row in the grid.
        RecyclerView.LayoutManager ll = new GridLayoutManager(getActivity(), 2);
        rvPasses.setLayoutManager(ll);


        ImageView iv_user = (ImageView) getActivity().findViewById(R.id.db_iv_user);
        iv_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iu = new Intent(getActivity(), SU_Activity.class);
                iu.putExtra("task", "update");
                startActivity(iu);
            }
        });


        ImageView iv_logout = (ImageView) getActivity().findViewById(R.id.db_iv_logout);
        iv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same host-icon behaviour as the registration form: a positive answer downloads
                // the brochure through the host, which must be a DashBoardActivity.
                AlertDialog.Builder ad = new AlertDialog.Builder(act);
                ad.setMessage(R.string.download_message);
                ad.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((DashBoardActivity)act).DownFile(((DashBoardActivity)act).getBrochurefile());
                    }
                });
                ad.setNegativeButton(R.string.negativeButton,null);
                ad.show();

            }
        });

        // Only the host's title gets the font here; the pass cells are styled by their adapter, if
        // at all.
        Typeface typeFace=Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        final TextView tv_title = (TextView) getActivity().findViewById(R.id.db_tv_title);
        tv_title.setTypeface(typeFace);

        // Called last, after rvPasses is found and given its layout manager, because getPasses
        // sets the adapter on it.
        getPasses(passesJson);

    }


    public void getPasses(String passesJson){
        try {
            // A null or malformed passesJson, or a missing "VisitorPassByUserId" array, is
            // logged here and the grid gets no adapter. An entry missing PassNumber or PdfPath
            // drops the whole list.
            JSONObject mRoot = new JSONObject(passesJson);
            JSONArray array1 = mRoot.optJSONArray("VisitorPassByUserId");
            arrayPasses = new ArrayList<>();
            for(int i =0; i< array1.length(); i++){
                Bean_Passes passes = new Bean_Passes();
                // Both values are read with getString, so each entry must hold PassNumber and
                // PdfPath.
                passes.setPassNo(array1.optJSONObject(i).getString("PassNumber").toString());
                passes.setPdfPath(array1.optJSONObject(i).getString("PdfPath").toString());
                arrayPasses.add(passes);
            }
            adapterPasses = new AdapterPasses(getActivity(), arrayPasses);
            adapterPasses.notifyDataSetChanged();
            rvPasses.setAdapter(adapterPasses);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
