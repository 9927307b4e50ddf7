/*
 * Screen for adding a new product or editing an existing one, chosen by the "id" argument: "New"
 * means add, and any other value is the id of the product to edit. Once the view is created, the
 * category list loads in the background and fills the spinner behind a placeholder row. Only after
 * that, in edit mode, is the product fetched, so its category can be matched against the filled
 * spinner. A picked gallery or camera image is kept as Base64 text in image_pic. Two rich-text
 * editors share one toolbar that acts on whichever editor was touched last. The upload button
 * posts the form to the add or update service, then opens the product list or goes back.
 */
package com.ixbevan.opticexpo.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.SU_Activity;
import com.ixbevan.opticexpo.Adapter.AdapterCategory;
import com.ixbevan.opticexpo.Bean.Bean_Type;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.SubFragment.MA_More_Fragment;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener. One onClick switch serves the image, the upload button,
 * every toolbar button, and the gallery and camera rows of the photo dialog.
 */
public class PA_Fragment extends Fragment implements View.OnClickListener{
    private ImageView ivImg;
    private EditText etTitle;
    private Spinner spCategory;
    private Button btUpload;
    private RichEditor etSpe;
    private RichEditor etDes;
    private FragmentTransaction ft;
    private FloatingActionButton fBack;
    /**
     * Holds the "id" argument. A case-insensitive "New" means add mode; any other value is sent as
     * ProductId when loading and updating.
     */
    private String id;
    private Button ivHeadind1;
    private Button ivHeadind2;
    private Button ivHeadind3;
    private Button ivHeadind4;
    private Button ivHeadind5;
    private Button ivHeadind6;
    /**
     * Category id of the spinner's current row, read from that row's sp_id text. The requests read
     * it only when they are built.
     */
    private String ctId;
    ImageView ivAlignLeft, ivAlignCenter, ivAlignRight;
    ImageView  ivBold, ivitalic, ivUnderline, ivBullets, ivNumber,ivLink;
    private String spec;
    private String des;
    /**
     * Target flags for the formatting toolbar. A touch on an editor sets its own flag and clears
     * the other, so at most one is true. Before either editor is touched, both are false and
     * toolbar taps do nothing.
     */
    boolean sFlag = false,dFlag = false;

    /* For Dialog */
    private Dialog dd;
    /**
     * Request code for the gallery pick, matched again in onActivityResult.
     */
    private static final int PICK_FROM_FILE = 2;
    /**
     * Request code for the camera capture, matched again in onActivityResult.
     */
    private static final int PICK_FROM_CAMERA = 1;
    /**
     * File the camera is told to write to. The camera result is read back from this Uri, not from
     * the returned Intent, so it must survive until onActivityResult runs.
     */
    private Uri camUri;
    /**
     * Base64 JPEG of the last picked or captured image. An empty string means none yet, which
     * Validation rejects in add mode.
     */
    private String image_pic="";

    /*    Utility Object    */
    private Activity act;
    private UserUtility uu;

    /**
     * Each endpoint is the UserUtility base URL with the service name appended.
     */
    private String URL_CAT = uu.URL + "Select_Category_All";
    private String URL_PRO = uu.URL + "Get_Product_By_ProductId";
    private String URL_ADD = uu.URL + "User_Product_Add";
    private String URL_UPD = uu.URL + "User_Product_Update";

    /**
     * Every service call in this fragment is sent with this method.
     */
    private String method = "POST";

    public PA_Fragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached for dialogs, assets and the content resolver used by the tasks
        // and callbacks.
        act = getActivity();
        uu = new UserUtility();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pa_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((ImageView) getActivity().findViewById(R.id.db_iv_user)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "task" extra set to "update" opens the user screen for editing rather than
                // for a new user.
                Intent iu = new Intent(getActivity(), SU_Activity.class);
                iu.putExtra("task", "update");
                startActivity(iu);
            }
        });
        ((ImageView) getActivity().findViewById(R.id.db_iv_logout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder ad = new AlertDialog.Builder(act);
                ad.setMessage(R.string.download_message);
                ad.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((DashBoardActivity) act).DownFile(((DashBoardActivity) act).getBrochurefile());
                    }
                });
                ad.setNegativeButton(R.string.negativeButton, null);
                ad.show();
            }
        });
        // getArguments() must be non-null with an "id" string, or the later equalsIgnoreCase calls
        // throw.
        id = getArguments().getString("id");
        ivImg = (ImageView) view.findViewById(R.id.pad_img);
        etTitle = (EditText) view.findViewById(R.id.pad_tv_title);
        spCategory = (Spinner) view.findViewById(R.id.pad_sp_category);
        btUpload = (Button) view.findViewById(R.id.pad_bt_upload);
        etSpe = (RichEditor) view.findViewById(R.id.pad_tv_speci);
        etDes = (RichEditor) view.findViewById(R.id.pad_tv_des);
        ivBold = (ImageView) view.findViewById(R.id.action_bold);
        ivitalic = (ImageView) view.findViewById(R.id.action_italic);
        ivUnderline = (ImageView) view.findViewById(R.id.action_underline);
        ivHeadind1 = (Button) view.findViewById(R.id.action_h1);
        ivHeadind2 = (Button) view.findViewById(R.id.action_h2);
        ivHeadind3 = (Button) view.findViewById(R.id.action_h3);
        ivHeadind4 = (Button) view.findViewById(R.id.action_h4);
        ivHeadind5 = (Button) view.findViewById(R.id.action_h5);
        ivHeadind6 = (Button) view.findViewById(R.id.action_h6);
        fBack = (FloatingActionButton) view.findViewById(R.id.pa_bt_back);
        ivAlignLeft = (ImageView) view.findViewById(R.id.action_align_left);
        ivAlignRight = (ImageView) view.findViewById(R.id.action_align_right);
        ivAlignCenter = (ImageView) view.findViewById(R.id.action_align_center);
        ivBullets = (ImageView) view.findViewById(R.id.action_insert_bullets);
        ivNumber = (ImageView) view.findViewById(R.id.action_insert_numbers);
        ivLink = (ImageView) view.findViewById(R.id.action_insert_link);

        // The header title and the button text reflect the mode. The same "New" test decides, in
        // onClick, which request is sent.
        if (!id.equalsIgnoreCase("New")) {
            ((TextView) getActivity().findViewById(R.id.db_tv_title)).setText("Edit Product");
            btUpload.setText("Save");
        } else {
            ((TextView) getActivity().findViewById(R.id.db_tv_title)).setText("Add Product");
            btUpload.setText("Upload");
        }

        etDes.setPlaceholder("Description");
        etSpe.setPlaceholder("Specification");
        etDes.setPadding(10,10,10,10);
        etSpe.setPadding(10,10,10,10);
        // Both editors start empty. In edit mode getProductAccess fills them later from the server
        // copy.
        etDes.setHtml("");
        etSpe.setHtml("");

        // Loading categories is the first step of the screen. getCatAccess starts the product
        // fetch itself once the spinner has its rows.
        if (uu.checkConnectivity()) {
            new getCatAccess().execute();
        } else {
            uu.showNWError(act, R.string.internet);
        }

        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The id is read from the chosen row view. The placeholder row supplies "0", and
                // picking it is caught by Validation only in add mode.
                ctId = ((TextView) view.findViewById(R.id.sp_id)).getText().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.onBackPressed();
            }
        });

        ivImg.setOnClickListener(this);
        btUpload.setOnClickListener(this);
        ivBold.setOnClickListener(this);
        ivitalic.setOnClickListener(this);
        ivUnderline.setOnClickListener(this);
        ivHeadind1.setOnClickListener(this);
        ivHeadind2.setOnClickListener(this);
        ivHeadind3.setOnClickListener(this);
        ivHeadind4.setOnClickListener(this);
        ivHeadind5.setOnClickListener(this);
        ivHeadind6.setOnClickListener(this);
        ivAlignLeft.setOnClickListener(this);
        ivAlignRight.setOnClickListener(this);
        ivAlignCenter.setOnClickListener(this);
        ivBullets.setOnClickListener(this);
        ivNumber.setOnClickListener(this);
        ivLink.setOnClickListener(this);

        // The font is loaded from the app assets and applied to the title field and to the
        // activity header.
        Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        etTitle.setTypeface(typeFace);
        ((TextView) getActivity().findViewById(R.id.db_tv_title)).setTypeface(typeFace);

        etDes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the editor still receive the touch for focus and cursor
                // placement while the toolbar target is switched.
                dFlag = true;
                sFlag = false;
                return false;
            }
        });

        etSpe.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The specification editor becomes the toolbar target, and the description editor
                // stops being one.
                sFlag = true;
                dFlag = false;
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        // A cancelled pick or capture, or a picture that can't be read or decoded, leaves
        // image_pic and the preview unchanged.
        if (resultCode == act.RESULT_OK) {
            switch (requestCode) {
                case PICK_FROM_CAMERA:
                    try {
                        // The picture is decoded from the file the camera wrote to camUri. A null
                        // bitmap means it could not be decoded, and the break skips the preview.
                        bitmap = BitmapFactory.decodeStream(act.getContentResolver().openInputStream(camUri));
                        if (bitmap == null) {
                            break;
                        }
                        // image_pic keeps the full-size decoded image; only the preview is shrunk
                        // below.
                        image_pic = getStringImage(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                    // The preview is scaled to exactly 256 by 256 without keeping the aspect
                    // ratio, so a 4000 by 3000 photo is squeezed to a square on screen only.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 256, 256, false);
                    ivImg.setImageBitmap(bitmap);
                    break;

                case PICK_FROM_FILE:
                    try {
                        // A gallery pick returns the chosen image's Uri in the result Intent, and
                        // the decoded image is shown at full size.
                        bitmap = BitmapFactory.decodeStream(act.getContentResolver().openInputStream(data.getData()));
                        if (bitmap == null) {
                            break;
                        }
                        image_pic = getStringImage(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ivImg.setImageBitmap(bitmap);
                    break;
            }
        }
    }

    /**
     * The image is compressed as JPEG at quality 70 and returned as Base64 text. Base64.DEFAULT
     * breaks lines every 76 characters, so the text contains newlines until it is encoded for the
     * request body.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * The checks run in order: image, then title, then category. Only the first failure shows a
     * toast, and nothing is sent until all three pass. Edit mode never comes here.
     */
    private void Validation() {
        if (image_pic.equalsIgnoreCase("")) {
            uu.ToastMsg("Please select product Image.");
        } else if (etTitle.getText().toString().equalsIgnoreCase("")) {
            uu.ToastMsg("Please enter title.");
        } else if (spCategory.getSelectedItemPosition() == 0) {
            uu.ToastMsg("Please select category.");
        } else {
            if (uu.checkConnectivity()) {
                // UploadProduct's first argument carries the product title here; it is
                // sent as ProductTitle. Both HTML bodies have every double quote turned into '^'
                // before sending, and getProductAccess turns '^' back into quotes on load. Any '^'
                // the user typed therefore comes back as a quote.
                new UploadProduct(etTitle.getText().toString(), image_pic, etDes.getHtml().replace('"','^'), etSpe.getHtml().replace('"','^')).execute();
            } else {
                uu.showNWError(act, R.string.internet);
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dlg_gallery:
                // ACTION_PICK over external images is wrapped in a chooser titled "Select File",
                // and the result arrives under PICK_FROM_FILE.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_FROM_FILE);
                dd.dismiss();
                break;
            case R.id.dlg_camera:

                /* Folder is Created */
                File fileRoot = new File(Environment.getExternalStorageDirectory() + "/OpticExpo/");
                if (!fileRoot.exists()) {
                    fileRoot.mkdirs();
                }
                File fileMain = new File(Environment.getExternalStorageDirectory() + "/OpticExpo/Images/");
                if (!fileMain.exists()) {
                    fileMain.mkdirs();
                }
                File fileSub = new File(Environment.getExternalStorageDirectory() + "/OpticExpo/Images/Product/");
                if (!fileSub.exists()) {
                    fileSub.mkdirs();
                }

                /* File Save */
                String img = "/Product " + DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date()) + ".jpeg";
                Uri output = Uri.fromFile(new File(fileSub + img.replace(" ", "_")));
                camUri = output;
                try {
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                    // With EXTRA_OUTPUT set, the camera writes the full image to the file, and
                    // onActivityResult reads it from camUri. If no camera app exists, the
                    // exception is caught and the dialog is still dismissed.
                    startActivityForResult(cameraIntent, PICK_FROM_CAMERA);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                dd.dismiss();
                break;

            case R.id.action_bold:
                // Each toolbar case applies its action only to the editor whose flag is set. The
                // flags are exclusive, so one editor changes per tap.
                if (sFlag) {
                    etSpe.setBold();
                }
                if (dFlag) {
                    etDes.setBold();
                }
                break;

            case R.id.action_italic:
                if (sFlag) {
                    etSpe.setItalic();
                }
                if (dFlag) {
                    etDes.setItalic();
                }
                break;

            case R.id.action_underline:
                if (sFlag) {
                    etSpe.setUnderline();
                }
                if (dFlag) {
                    etDes.setUnderline();
                }
                break;

            case R.id.action_insert_bullets:
                if (sFlag) {
                    etSpe.setBullets();
                }
                if (dFlag) {
                    etDes.setBullets();
                }
                break;

            case R.id.action_insert_numbers:
                if (sFlag) {
                    etSpe.setNumbers();
                }
                if (dFlag) {
                    etDes.setNumbers();
                }
                break;

            // The heading buttons pass their level, 1 to 6, to the editor's heading command.
            case R.id.action_h1:
                if (sFlag) {
                    etSpe.setHeading(1);
                }
                if (dFlag) {
                    etDes.setHeading(1);
                }
                break;

            case R.id.action_h2:
                if (sFlag) {
                    etSpe.setHeading(2);
                }
                if (dFlag) {
                    etDes.setHeading(2);
                }
                break;

            case R.id.action_h3:
                if (sFlag) {
                    etSpe.setHeading(3);
                }
                if (dFlag) {
                    etDes.setHeading(3);
                }
                break;

            case R.id.action_h4:
                if (sFlag) {
                    etSpe.setHeading(4);
                }
                if (dFlag) {
                    etDes.setHeading(4);
                }
                break;

            case R.id.action_h5:
                if (sFlag) {
                    etSpe.setHeading(5);
                }
                if (dFlag) {
                    etDes.setHeading(5);
                }
                break;

            case R.id.action_h6:
                if (sFlag) {
                    etSpe.setHeading(6);
                }
                if (dFlag) {
                    etDes.setHeading(6);
                }
                break;

            case R.id.action_align_left:
                if (sFlag) {
                    etSpe.setAlignLeft();
                }
                if (dFlag) {
                    etDes.setAlignLeft();
                }
                break;

            case R.id.action_align_center:
                if (sFlag) {
                    etSpe.setAlignCenter();
                }
                if (dFlag) {
                    etDes.setAlignCenter();
                }
                break;

            case R.id.action_align_right:
                if (sFlag) {
                    etSpe.setAlignRight();
                }
                if (dFlag) {
                    etDes.setAlignRight();
                }
                break;

            case R.id.pad_img:
                // The dialog's gallery and camera rows get this fragment as listener, so their
                // taps come back to the dlg_gallery and dlg_camera cases above.
                dd = new Dialog(act, R.style.DialogSlideAnim);
                View v = act.getLayoutInflater().inflate(R.layout.dialog_photo_design, null);
                LinearLayout llGallery = (LinearLayout) v.findViewById(R.id.dlg_gallery);
                LinearLayout llCamera = (LinearLayout) v.findViewById(R.id.dlg_camera);

                llGallery.setOnClickListener(this);
                llCamera.setOnClickListener(this);

                dd.setContentView(v);
                Window window = dd.getWindow();
                // The window attributes are copied, then widened to full width, sized to the
                // content and pinned to the bottom of the screen.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(window.getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.BOTTOM;
                window.setAttributes(lp);
                dd.show();
                break;

            case R.id.pad_bt_upload:
                // Edit mode skips Validation and sends at once. image_pic stays empty unless a new
                // picture was picked, because loading a product only shows its stored image
                // through Picasso. The double quotes in both HTML bodies become '^', as in
                // Validation.
                if (!id.equalsIgnoreCase("New")) {
                    new UpdateProduct(id, etTitle.getText().toString(), image_pic, etDes.getHtml().replace('"','^') , etSpe.getHtml().replace('"','^')).execute();
                } else {
                    Validation();
                }
                break;
        }
    }

    /**
     * Posts the edited product. The progress dialog is shown first, the request is built and sent
     * off the main thread, and the reply is parsed on the main thread.
     */
    public class UpdateProduct extends AsyncTask<Void, Void, String> {
        String pId, pName, img, des, spec;

        public UpdateProduct(String pId, String pName, String img, String des, String spec) {

            this.pId = pId;
            this.pName = pName;
            this.img = img;
            this.des = des;
            this.spec = spec;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If showing the progress dialog throws, any dialog already shown is dismissed and the
            // request still goes ahead.
            try {
                uu.progressDialog(act, R.string.wait);
            } catch (Exception e) {
                uu.dissmissProgress();
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                String reqParam = "";
                reqParam += "ProductId=" + pId;
                // UserId comes from the stored preference and CategoryId from the ctId field at
                // the moment the body is built.
                reqParam += "&UserId=" + uu.getIdPreference();
                reqParam += "&ProductTitle=" + ServiceHandler.getEncode(pName);
                reqParam += "&CategoryId=" + ctId;
                // The typed texts and ImagePath go through ServiceHandler.getEncode. The ids are
                // appended to the body as they are.
                reqParam += "&ImagePath=" + ServiceHandler.getEncode(img);
                reqParam += "&Description=" + ServiceHandler.getEncode(des);
                reqParam += "&Specification=" + ServiceHandler.getEncode(spec);
                // A failed call leaves res null, which onPostExecute turns into the JSON warning.
                res = ServiceHandler.makeServiceCall(URL_UPD, reqParam, method);
            } catch (Exception e) {
                e.printStackTrace();
                uu.showAlertDialog(act, R.string.network);
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null response from a failed call, or a reply without this array, throws here.
                // It ends in the JSON warning, and the progress dialog is dismissed there too.
                JSONArray array = new JSONObject(s).optJSONArray("User_Product_Update");
                // An empty array shows no toast; it only dismisses the progress dialog. Each entry
                // whose Status is "Success", ignoring case, shows a toast and goes back one
                // screen. Any other status asks the user to try again.
                if (array.length() != 0) {
                    for (int i = 0; i < array.length(); i++) {
                        if (array.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {
                            uu.ToastMsg("Success.");
                            getActivity().onBackPressed();
                        } else {
                            uu.ToastMsg("Please try again.");
                        }
                    }
                }
                uu.dissmissProgress();
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(act, R.string.json);
            }
        }
    }

    /**
     * Posts a new product the same way UpdateProduct does, but without a ProductId and to the add
     * endpoint.
     */
    public class UploadProduct extends AsyncTask<Void, Void, String> {
        String pName, img, des, spec;

        public UploadProduct(String pName, String img, String des, String spec) {
            this.pName = pName;
            this.img = img;
            this.des = des;
            this.spec = spec;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                uu.progressDialog(act, R.string.wait);
            } catch (Exception e) {
                uu.dissmissProgress();
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                String reqParam = "";
                reqParam += "UserId=" + uu.getIdPreference();
                reqParam += "&ProductTitle=" + ServiceHandler.getEncode(pName);
                reqParam += "&CategoryId=" + ctId;
                reqParam += "&ImagePath=" + ServiceHandler.getEncode(img);
                reqParam += "&Description=" + ServiceHandler.getEncode(des);
                reqParam += "&Specification=" + ServiceHandler.getEncode(spec);
                // Errors while building or sending are only logged. A null result reaches
                // onPostExecute and ends in the JSON warning.
                res = ServiceHandler.makeServiceCall(URL_ADD, reqParam, method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The reply is read under "User_Product_Add". A missing array or a null reply
                // throws into the catch, as in UpdateProduct.
                JSONArray array = new JSONObject(s).optJSONArray("User_Product_Add");
                if (array.length() != 0) {
                    for (int i = 0; i < array.length(); i++) {
                        if (array.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {
                            uu.ToastMsg("Success.");
                            // On success the container is replaced with the product list fragment,
                            // given cat "MyMarket" and an empty id. The transaction is put on the
                            // back stack under "mymarket", so Back returns to this form.
                            ft = getFragmentManager().beginTransaction();
                            Bundle bundle = new Bundle();
                            bundle.putString("cat", "MyMarket");
                            bundle.putString("id", "");
                            MA_More_Fragment fragment = MA_More_Fragment.getInstance();
                            fragment.setArguments(bundle);
                            ft.replace(R.id.container, fragment);
                            ft.addToBackStack("mymarket");
                            ft.commit();
                        } else {
                            uu.ToastMsg("Please try again.");
                        }
                    }
                }
                uu.dissmissProgress();
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(act, R.string.json);
            }
        }
    }

    /**
     * Loads one product by id and fills the form. getCatAccess starts it only after the spinner
     * has its adapter, so the category can be matched.
     */
    private class getProductAccess extends AsyncTask<Void, Void, String> {
        String id;

        public getProductAccess(String id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                uu.progressDialog(act, R.string.wait);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                String reqParam = "";
                // The id is appended to the body as it is, without going through getEncode.
                reqParam += "ProductId=" + id;
                res = ServiceHandler.makeServiceCall(URL_PRO, reqParam, method);
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Every entry in "Product_Array" is written into the same fields, so when there
                // are several, the last one wins.
                JSONArray array = new JSONObject(s).optJSONArray("Product_Array");
                if (array.length() != 0) {
                    for (int i = 0; i < array.length(); i++) {
                        etTitle.setText(array.optJSONObject(i).getString("ProductTitle").toString());
                        // Turning '^' back into double quotes reverses the change made before
                        // sending. The title was sent without that change and is set as it is.
                        etSpe.setHtml(array.optJSONObject(i).getString("Specification").toString().toString().replace('^','"'));
                        etDes.setHtml(array.optJSONObject(i).getString("Description").toString().toString().replace('^','"'));
                        // An empty ImagePath leaves the image view as it was. Otherwise Picasso
                        // loads the stored URL into it.
                        if (!array.optJSONObject(i).getString("ImagePath").toString().equalsIgnoreCase("")) {
                            Picasso.with(act).load(array.optJSONObject(i).getString("ImagePath").toString()).into(ivImg);
                        }
                        // Each spinner position's item id, as text, is compared with CategoryId.
                        // The last matching position is selected, and that selection fires the
                        // spinner listener, which updates ctId.
                        for (int j = 0; j < spCategory.getAdapter().getCount(); j++) {
                            if (String.valueOf(spCategory.getItemIdAtPosition(j)).equalsIgnoreCase(array.optJSONObject(i).getString("CategoryId").toString())) {
                                spCategory.setSelection(j);
                            }
                        }

                    }
                }
                uu.dissmissProgress();
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(act, R.string.json);
            }
        }
    }

    /**
     * Fetches all categories with an empty request body, fills the spinner, and then starts the
     * product fetch in edit mode.
     */
    public class getCatAccess extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                res = ServiceHandler.makeServiceCall(URL_CAT, "", method);
            } catch (Exception e) {
                e.printStackTrace();
                uu.showNWError(act, R.string.network);
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                ArrayList<Bean_Type> arrayList = new ArrayList<>();
                JSONArray array = new JSONObject(s).optJSONArray("Category_Array");
                // The placeholder "CATEGORY" with id "0" always takes position 0, ahead of the
                // server rows, which is why Validation treats position 0 as "no category".
                arrayList.add(new Bean_Type("0", "CATEGORY"));
                // A reply without "Category_Array" makes array null, so length() throws into the
                // catch. The spinner then gets no adapter and the product fetch never starts.
                for (int i = 0; i < array.length(); i++) {
                    Bean_Type br = new Bean_Type();
                    br.setId(array.optJSONObject(i).getString("CategoryId").toString());
                    br.setType(array.optJSONObject(i).getString("CategoryTitle").toString());
                    arrayList.add(br);
                }
                AdapterCategory adapter = new AdapterCategory(act, arrayList);
                adapter.notifyDataSetChanged();
                spCategory.setAdapter(adapter);
                // The product is fetched only here, after setAdapter, so getProductAccess can
                // search the filled spinner. If the categories fail to load, edit mode never loads
                // the product.
                if (!id.equalsIgnoreCase("New")) {
                    new getProductAccess(id).execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                uu.showWarning(act, R.string.json);
            }
        }
    }

}
