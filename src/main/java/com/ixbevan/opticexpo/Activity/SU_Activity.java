/*
 * Builds one screen that serves both sign-up and profile editing, chosen by the "task" extra
 * ("update" means editing). On open it loads cities, then member types, and in update mode the
 * stored profile, so the spinners are filled before the saved choices are selected. Field
 * validators run on each edit and again on submit. Submitting posts a form body to User_SignUp or
 * User_Profile_Update and reacts to the JSON reply by showing the OTP dialog, going to the
 * dashboard or showing a toast. A photo from the camera or gallery is kept as Base64 JPEG text and
 * sent as ImagePath.
 */
package com.ixbevan.opticexpo.Activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixbevan.opticexpo.Adapter.AdapterCity;
import com.ixbevan.opticexpo.Adapter.AdapterGender;
import com.ixbevan.opticexpo.Adapter.AdapterType;
import com.ixbevan.opticexpo.Bean.Bean_City;
import com.ixbevan.opticexpo.Bean.Bean_Type;
import com.ixbevan.opticexpo.Dialog.OTP_Dialog;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.MyApplication;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SU_Activity extends AppCompatActivity implements View.OnClickListener{

    private Activity activity;
    private EditText etName, etEmail, etDob, etPsw, etCono, etCompany, etDealing, etAddress, etDesignation;
    private Button btSignUp;
    private Spinner spGender, spcity, sptype;
    private SimpleDateFormat dateFormatter;
    private TextView tvTitle;
    private Date currentDate;
    private FloatingActionButton fbAdd;

    private ImageLoader imgloader;
    /**
     * Application context from MyApplication, taken when the activity object is constructed; it is
     * used for the ImageLoader configuration and for loading the font asset.
     */
    private Context act = MyApplication.getAppContext();
    private Uri camUri;
    private CircleImageView ivPro;

    /**
     * Same string value as MediaStore.ACTION_IMAGE_CAPTURE; it is used to build the camera Intent
     * in onClick.
     */
    public static final String ACTION_IMAGE_CAPTURE = "android.media.action.IMAGE_CAPTURE";
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to decide where
     * the picture comes from.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_FILE = 2;

    /**
     * gender is "M" or "F" once a real gender row is chosen and stays null before that. image_pic
     * holds the Base64 photo, or "" when none is picked. tyId and ctId come from the sp_id text of
     * the selected spinner rows, so the placeholder rows give "0".
     */
    private String userChoosenTask, token = "", task, gender, image_pic = "", tyId, ctId;
    /**
     * Photo-source dialog, kept in a field so the gallery and camera clicks, which come later, can
     * dismiss it.
     */
    private Dialog dd;

    private UserUtility uu;
    private AdapterCity adc;
    private AdapterType adt;

    //Server Supportable Variable
    private String URLS = UserUtility.URL + "User_SignUp";
    /**
     * Every endpoint is UserUtility.URL plus a service name, and all calls below use the POST
     * method held in the next field.
     */
    private String URLU = UserUtility.URL + "User_Profile_Update";
    private String URLG = UserUtility.URL + "User_Profile_Select_By_User_Id";
    private String URLCITY = UserUtility.URL + "Select_City_All";
    private String URLMEM = UserUtility.URL + "Select_Member_Type_All";
    private String method = "POST";

    private DatePickerDialog datePickerDialog;

    private static boolean isValidEmail(String target) {
        String mPatternMail1 = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
        String mPatternMail2 = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+\\.+[a-z]+";
        return !TextUtils.isEmpty(target) && target.matches(mPatternMail1) || !TextUtils.isEmpty(target) && target.matches(mPatternMail2);
    }

    /**
     * Letters and spaces only.
     */
    private static boolean isValidName(String target) {
        // Example: "Ann Lee" matches, while "Ann O'Neil" and "Ann2 Lee" fail on the apostrophe and
        // the digit.
        String mPatternName = "^[a-zA-Z ]+$";
        return !TextUtils.isEmpty(target) && target.matches(mPatternName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.su_activity);
        // activity must be set before setDateTimeField, because the DatePickerDialog is built with
        // it as its context. dateFormatter must exist before any date is formatted into etDob.
        activity = this;
        uu = new UserUtility();
        dateFormatter = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        tvTitle = (TextView) findViewById(R.id.su_tv_title);
        Intent in = getIntent();
        // The launching Intent must supply "task". The code calls equalsIgnoreCase on it here, on
        // submit and on back press.
        task = in.getStringExtra("task");
        setDateTimeField();
        currentDate = new Date();
        // The token read here is read again just before each submit, so the Tokan value sent is
        // the latest one.
        token = FirebaseInstanceId.getInstance().getToken();

        fbAdd = (FloatingActionButton) findViewById(R.id.su_fab);
        ivPro = (CircleImageView) findViewById(R.id.su_iv_pro);
        etName = (EditText) findViewById(R.id.si_et_username);
        etCono = (EditText) findViewById(R.id.si_et_number);
        etEmail = (EditText) findViewById(R.id.si_et_email);
        etPsw = (EditText) findViewById(R.id.si_et_psw);
        etDob = (EditText) findViewById(R.id.si_et_dob);
        etCompany = (EditText) findViewById(R.id.si_et_compny);
        etDealing = (EditText) findViewById(R.id.si_et_dealing);
        etDesignation = (EditText) findViewById(R.id.si_et_desig);
        etAddress = (EditText) findViewById(R.id.si_et_address);

        btSignUp = (Button) findViewById(R.id.si_bt_signup);
        spGender = (Spinner) findViewById(R.id.su_sp_gen);
        spcity = (Spinner) findViewById(R.id.su_sp_city);
        sptype = (Spinner) findViewById(R.id.su_sp_type);

        // Both modes start the same load chain (cities, then member types). Update mode hides
        // email and password, because the update request takes the email from the stored
        // preference and sends no password.
        if (task.equalsIgnoreCase("update")) {
            new getCityAccess().execute();
            tvTitle.setText("User Profile");
            btSignUp.setText("SAVE");
            etEmail.setVisibility(View.GONE);
            etPsw.setVisibility(View.GONE);
        } else {
            new getCityAccess().execute();
            tvTitle.setText("Sign Up");
            btSignUp.setText("REGISTRATION");
            etEmail.setVisibility(View.VISIBLE);
            etPsw.setVisibility(View.VISIBLE);
        }

        // Each watcher re-runs that field's validator after every change, so an error shows while
        // typing. Setting text in code, as the profile load and clearET do, also triggers these
        // validators.
        etName.addTextChangedListener(new MyTextWatcher(etName));
        etEmail.addTextChangedListener(new MyTextWatcher(etEmail));
        etPsw.addTextChangedListener(new MyTextWatcher(etPsw));
        etCono.addTextChangedListener(new MyTextWatcher(etCono));
        etCompany.addTextChangedListener(new MyTextWatcher(etCompany));
        etDob.addTextChangedListener(new MyTextWatcher(etDob));
        etDesignation.addTextChangedListener(new MyTextWatcher(etDesignation));
        etDealing.addTextChangedListener(new MyTextWatcher(etDealing));


        imgloader = ImageLoader.getInstance();

        // The placeholder sits at position 0, so "Male" is position 1 and "Female" position 2. The
        // profile load relies on those positions when it calls setSelection.
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("GENDER");
        arrayList.add("Male");
        arrayList.add("Female");
        spGender.setAdapter(new AdapterGender(activity, arrayList));

        // ImageLoader is set up with the application context before the profile load calls
        // displayImage. Images are cached on disk only, not in memory, and are loaded
        // most-recent-first.
        imgloader.init(new ImageLoaderConfiguration.Builder(act)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(false)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .build())
                .build());

        fbAdd.setOnClickListener(this);
        SetFontText();

        spcity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The id is read from the row view's sp_id TextView, not from position. With the
                // placeholder row selected, ctId becomes "0".
                ctId = ((TextView) view.findViewById(R.id.sp_id)).getText().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the "GENDER" placeholder matches neither check, so gender keeps its
                // previous value (null if nothing was chosen yet).
                if (((TextView) view.findViewById(R.id.sp_name)).getText().toString().equalsIgnoreCase("male")) {
                    gender = "M";
                }
                if (((TextView) view.findViewById(R.id.sp_name)).getText().toString().equalsIgnoreCase("female")) {
                    gender = "F";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sptype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tyId = ((TextView) view.findViewById(R.id.sp_id)).getText().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Any touch on the date field opens the picker. Returning false lets the EditText handle
        // the touch as usual.
        etDob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                datePickerDialog.show();
                return false;
            }
        });
        btSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Update mode skips the full validator chain and checks only that the contact
                // number is not empty.
                if (task.equalsIgnoreCase("update")) {
                    Update();
                } else {
                    Validation();
                }
            }
        });
    }

    /**
     * The validators run in a fixed order and stop at the first failure. That validator has
     * already set the error text and moved focus to its field.
     */
    public void Validation() {
        if (!validateName()) {
            return;
        } else if (!validateEmail()) {
            return;
        } else if (!validateDob()) {
            return;
        } else if (!validContactNo()) {
            return;
        } else if (!validateCompName()) {
            return;
        } else if (!validatePsw()) {
            return;
        } else if (!validDealing()) {
            return;
        }

        // Reads the Firebase registration token again just before sending, so the request carries
        // the current value.
        do {
            token = FirebaseInstanceId.getInstance().getToken();
        } while (token == "");

        if (uu.checkConnectivity()) {
            try {
                // The age is checked again here because validateDob returns true even when its own
                // age test fails. getYear counts years from 1900 and only whole calendar years are
                // compared, so any birth year 16 or more below the current year passes whatever
                // the month and day. A date that cannot be parsed is only logged and nothing is
                // sent.
                Date d = dateFormatter.parse(etDob.getText().toString());
                int ye = d.getYear();

                if (currentDate.getYear() - ye < 16) {
                    etDob.setError("Age must be 16 up.");
                    requestFocus(etDob);
                } else if (etCono.getText().toString().trim().isEmpty()) {
                    etCono.setError("Please enter contact number.");
                    requestFocus(etCono);
                } else {
                    // The argument order must follow the SignUpAccess constructor (company before
                    // type), which differs from the order of its field list.
                    new SignUpAccess(etName.getText().toString(), etEmail.getText().toString(), etCono.getText().toString(), gender, ctId, etDob.getText().toString(), etPsw.getText().toString(), image_pic, etCompany.getText().toString(), tyId, etDealing.getText().toString(), etDesignation.getText().toString(), etAddress.getText().toString()).execute();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            uu.showNWError(activity, R.string.internet);
        }

    }

    /**
     * Posts the sign-up form on a background thread. The progress dialog opens in onPreExecute and
     * every outcome in onPostExecute closes it.
     */
    public class SignUpAccess extends AsyncTask<Void, Void, String> {
        String name, email, mobile, gender, city, dob, psw, img, cmpny, dealing, desig, add, type;

        public SignUpAccess(String name, String email, String mobile, String gender, String city, String dob, String psw, String img, String cmpany, String type, String dealing, String desig, String add) {
            this.name = name;
            this.email = email;
            this.mobile = mobile;
            this.gender = gender;
            this.city = city;
            this.dob = dob;
            this.psw = psw;
            this.img = img;
            this.cmpny = cmpany;
            this.type = type;
            this.dealing = dealing;
            this.desig = desig;
            this.add = add;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // If the progress dialog cannot be shown, the request still runs; only a JSON
                // warning is shown here.
                uu.progressDialog(activity, R.string.wait);
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(activity, R.string.json);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                String reqParam = "";
                // Builds a form-style body. Key names, including "Tokan", are sent exactly as
                // written and must match what User_SignUp reads. The image and the typed values go
                // through ServiceHandler.getEncode.
                reqParam = reqParam + "Name=" + ServiceHandler.getEncode(name);
                reqParam = reqParam + "&ImagePath=" + ServiceHandler.getEncode(img);
                reqParam = reqParam + "&EmailId=" + ServiceHandler.getEncode(email);
                reqParam = reqParam + "&Mobile_No=" + ServiceHandler.getEncode(mobile);
                // Gender, CityId, Tokan, DeviceName and MemberTypeId are appended as they are,
                // without getEncode. Account_Type, DeviceType and UserType are fixed values.
                reqParam = reqParam + "&Gender=" + gender;
                reqParam = reqParam + "&CityId=" + city;
                reqParam = reqParam + "&DateOfBirth=" + ServiceHandler.getEncode(dob);
                reqParam = reqParam + "&Password=" + ServiceHandler.getEncode(psw);
                reqParam = reqParam + "&Account_Type=OE";
                reqParam = reqParam + "&Tokan=" + token;
                reqParam = reqParam + "&DeviceType=Android";
                reqParam = reqParam + "&UserType=No";
                reqParam = reqParam + "&DeviceName=" + UserUtility.getDeviceName();
                reqParam = reqParam + "&NameOfCompany=" + ServiceHandler.getEncode(cmpny);
                reqParam = reqParam + "&MemberTypeId=" + type;
                reqParam = reqParam + "&DealingIn=" + ServiceHandler.getEncode(dealing);
                reqParam = reqParam + "&Designation=" + ServiceHandler.getEncode(desig);
                reqParam = reqParam + "&Address=" + ServiceHandler.getEncode(add);
                // Any exception while building or sending leaves res null, and onPostExecute then
                // lands in its catch.
                res = ServiceHandler.makeServiceCall(URLS, reqParam, method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A reply that is not JSON, or lacks the User_SignUp array (optJSONArray then
                // gives null), throws and ends in the catch with the JSON warning.
                JSONObject json = new JSONObject(s);
                JSONArray ja = json.optJSONArray("User_SignUp");
                for (int i = 0; i < ja.length(); i++) {
                    // Each array entry is handled on its own. On "Success" the mobile number is
                    // stored, the form is cleared, and the OTP dialog is shown for verification.
                    if (ja.optJSONObject(i).getString("Status").equalsIgnoreCase("Success")) {
                        uu.dissmissProgress();
                        uu.setMOPreference(mobile);
                        clearET();
                        FragmentManager fm = getSupportFragmentManager();
                        OTP_Dialog dd = new OTP_Dialog(activity);
                        dd.show(fm, "otp");
                        uu.ToastMsg("Registration Successfully, Please Verify OTP.");
                    } else if (ja.optJSONObject(i).getString("Status").equalsIgnoreCase("User Already Exits")) {
                        uu.dissmissProgress();
                        uu.ToastMsg("UserName already exits, please use different username.");
                    } else {
                        uu.dissmissProgress();
                        uu.ToastMsg("Please insert correct field.");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(activity, R.string.json);
            }
        }
    }

    /**
     * The profile update sends whatever gender, city, type and photo are currently selected; only
     * the contact number is checked for emptiness first.
     */
    public void Update() {
        do {
            token = FirebaseInstanceId.getInstance().getToken();
        } while (token == "");

        if (uu.checkConnectivity()) {
            if (etCono.getText().toString().trim().isEmpty()) {
                etCono.setError("Please enter contact number.");
                requestFocus(etCono);
            } else {
                new UpdateAccess(etName.getText().toString(), etCono.getText().toString(), gender, ctId, etDob.getText().toString(), image_pic, etCompany.getText().toString(), tyId, etDealing.getText().toString(), etDesignation.getText().toString(), etAddress.getText().toString()).execute();
            }
        } else {
            uu.showNWError(activity, R.string.internet);
        }
    }

    public class UpdateAccess extends AsyncTask<Void, Void, String> {
        /**
         * Email and password are not fields here: the update request takes the email from the
         * stored user preference and sends no password.
         */
        String name, mobile, gender, city, dob, img, type, dealing, desig, add, cmpny;

        public UpdateAccess(String name, String mobile, String gender, String city, String dob, String img, String cmpny, String type, String dealing, String desig, String add) {
            this.name = name;
            this.mobile = mobile;
            this.gender = gender;
            this.city = city;
            this.dob = dob;
            this.img = img;
            this.cmpny = cmpny;
            this.type = type;
            this.dealing = dealing;
            this.desig = desig;
            this.add = add;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                uu.progressDialog(activity, R.string.wait);
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(activity, R.string.json);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                String reqParam = "";
                // The user id comes from the stored preference. Account_Type is sent empty and no
                // DeviceName is included, unlike the sign-up request.
                reqParam = reqParam + "UserId=" + UserUtility.getIdPreference();
                reqParam = reqParam + "&Name=" + ServiceHandler.getEncode(name);
                reqParam = reqParam + "&ImagePath=" + ServiceHandler.getEncode(img);
                reqParam = reqParam + "&EmailId=" + ServiceHandler.getEncode(UserUtility.getUserPreference());
                reqParam = reqParam + "&Mobile_No=" + ServiceHandler.getEncode(mobile);
                reqParam = reqParam + "&Gender=" + gender;
                reqParam = reqParam + "&CityId=" + city;
                reqParam = reqParam + "&DateOfBirth=" + ServiceHandler.getEncode(dob);
                reqParam = reqParam + "&Account_Type=";
                reqParam = reqParam + "&Tokan=" + token;
                reqParam = reqParam + "&DeviceType=Android";
                reqParam = reqParam + "&UserType=No";
                reqParam = reqParam + "&NameOfCompany=" + ServiceHandler.getEncode(cmpny);
                reqParam = reqParam + "&MemberTypeId=" + type;
                reqParam = reqParam + "&DealingIn=" + ServiceHandler.getEncode(dealing);
                reqParam = reqParam + "&Designation=" + ServiceHandler.getEncode(desig);
                reqParam = reqParam + "&Address=" + ServiceHandler.getEncode(add);
                res = ServiceHandler.makeServiceCall(URLU, reqParam, method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The reply has two arrays: Update_User_Profile holds Status and UserStatus, and
                // User_Profile_Detail holds the saved profile.
                JSONObject json = new JSONObject(s);
                JSONArray arrayLogin = json.optJSONArray("Update_User_Profile");
                for (int i = 0; i < arrayLogin.length(); i++) {
                    if (arrayLogin.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Success")) {
                        uu.ToastMsg("Update Successfully");
                        // UserStatus "Success" replaces the stored name, image and email with the
                        // server's values, then opens the dashboard with open=login and closes
                        // this screen.
                        if (arrayLogin.optJSONObject(i).getString("UserStatus").toString().equalsIgnoreCase("Success")) {
                            JSONArray arrayUpdate = json.optJSONArray("User_Profile_Detail");
                            for (int j = 0; j < arrayUpdate.length(); j++) {
                                // Each stored value is blanked before being set again, and the
                                // mobile number is stored from what was sent, not from the reply.
                                uu.setNameBlank();
                                uu.setImgBlank();
                                uu.setUserBlank();
                                uu.setNamePreference(arrayUpdate.optJSONObject(j).getString("Name").toString());
                                uu.setImgPreference(arrayUpdate.optJSONObject(j).getString("Profile_Image").toString());
                                uu.setUserPreference(arrayUpdate.optJSONObject(j).getString("Email_Id").toString());
                                uu.setMOPreference(mobile);
                            }
                            Intent dashIntent = new Intent(SU_Activity.this, DashBoardActivity.class);
                            dashIntent.putExtra("open", "login");
                            startActivity(dashIntent);
                            finish();
                        }
                        // UserStatus "OTP" means the change needs verification: the new mobile is
                        // stored and the OTP dialog is shown, as after sign-up.
                        if (arrayLogin.optJSONObject(i).getString("UserStatus").toString().equalsIgnoreCase("OTP")) {
                            uu.dissmissProgress();
                            uu.setMOPreference(mobile);
                            FragmentManager fm = SU_Activity.this.getSupportFragmentManager();
                            OTP_Dialog dlg = new OTP_Dialog(activity);
                            dlg.show(fm, "otp");
                            uu.ToastMsg("Please Enter OTP.");
                        }
                    }
                    // A Status of "Fail" closes the progress dialog. A UserStatus of "Fail" also
                    // shows a toast, while "Disabled" only closes the dialog.
                    if (arrayLogin.optJSONObject(i).getString("Status").toString().equalsIgnoreCase("Fail")) {
                        uu.dissmissProgress();
                        if (arrayLogin.optJSONObject(i).getString("UserStatus").toString().equalsIgnoreCase("Fail")) {
                            uu.dissmissProgress();
                            uu.ToastMsg("Please Enter Correct Fields.");
                        }
                        if (arrayLogin.optJSONObject(i).getString("UserStatus").toString().equalsIgnoreCase("Disabled")) {
                            uu.dissmissProgress();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(activity, R.string.json);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        // Cancelled or failed picks (any result other than RESULT_OK) leave image_pic and the
        // preview unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_FROM_CAMERA:
                    try {
                        // The camera wrote its photo to camUri, passed as EXTRA_OUTPUT in onClick,
                        // so the file is read from there rather than from the returned Intent.
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(camUri));
                        // Encoded from the full-size bitmap. The 256x256 scaling below affects
                        // only the preview. A photo that cannot be opened or decoded is skipped.
                        if (bitmap == null) break;
                        image_pic = getStringImage(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                    // Scaled to exactly 256x256 without keeping the aspect ratio, so a non-square
                    // photo looks stretched in the circle view.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 256, 256, false);
                    ivPro.setImageBitmap(bitmap);

                    break;

                case PICK_FROM_FILE:
                    try {
                        // The gallery gives a content Uri in data.getData(). If opening the stream
                        // throws, bitmap stays null and setImageBitmap(null) clears the preview,
                        // while image_pic keeps its earlier value.
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                        if (bitmap == null) break;
                        image_pic = getStringImage(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ivPro.setImageBitmap(bitmap);

                    break;
            }
        }
    }

    /**
     * Compresses to JPEG at quality 70 and returns the bytes as Base64 text. Base64.DEFAULT wraps
     * the output with line breaks. The result is stored in image_pic and sent as ImagePath.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        return encodedImage;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity by default. The next screen is then chosen by
        // mode: the dashboard in update mode, the login screen otherwise.
        super.onBackPressed();
        if (task.equalsIgnoreCase("update")) {
            Intent dashIntent = new Intent(this, DashBoardActivity.class);
            dashIntent.putExtra("open", "login");
            startActivity(dashIntent);
            finish();
        } else {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
            finish();

        }

    }

    /**
     * One watcher class serves every field. It picks the validator from the id of the view it was
     * built with.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void afterTextChanged(Editable editable) {
            // etDesignation has a watcher but no case here, so its edits run no check.
            switch (view.getId()) {
                case R.id.si_et_username:
                    validateName();
                    break;
                case R.id.si_et_email:
                    validateEmail();
                    break;
                case R.id.si_et_number:
                    validContactNo();
                    break;
                case R.id.si_et_dob:
                    validateDob();
                    break;
                case R.id.si_et_psw:
                    validatePsw();
                    break;
                case R.id.si_et_compny:
                    validateCompName();
                    break;
                case R.id.si_et_dealing:
                    validDealing();
                    break;
            }
        }
    }

    /**
     * The picker opens on today's date. Calendar and DatePicker both count months from 0, so
     * monthOfYear passes straight into Calendar.set, and the chosen date is written as MM-dd-yyyy.
     */
    private void setDateTimeField() {

        Calendar newCalendar = Calendar.getInstance();

        datePickerDialog = new DatePickerDialog(activity, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                etDob.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

    }

    /**
     * Loads the typeface from the application's assets once and applies it to the title, the
     * button and every input except etAddress.
     */
    public void SetFontText() {
        Typeface fontFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
        etName.setTypeface(fontFace);
        etPsw.setTypeface(fontFace);
        etDob.setTypeface(fontFace);
        etCono.setTypeface(fontFace);
        etEmail.setTypeface(fontFace);
        btSignUp.setTypeface(fontFace);
        etCompany.setTypeface(fontFace);
        etDealing.setTypeface(fontFace);
        etDesignation.setTypeface(fontFace);
        tvTitle.setTypeface(fontFace);
    }

    /**
     * Checks in order: empty, then fewer than 3 characters, then no space, then the
     * letters-and-spaces pattern. Each failure sets the error, moves focus and returns false.
     * "abc" fails on the missing space, and "Ann Lee" passes.
     */
    private boolean validateName() {
        String name = etName.getText().toString().trim();

        if (name.isEmpty()) {
            etName.setError("Please enter name.");
            requestFocus(etName);
            return false;
        } else {
            if (name.length() < 3) {
                etName.setError("Username must be at least 3 characters.");
                requestFocus(etName);
                return false;
            } else {
                if (!name.contains(" ")) {
                    etName.setError("Username must be contains blank space, Ex:'abc xyz'.");
                    requestFocus(etName);
                    return false;

                } else if (!isValidName(name)) {
                    etName.setError("Please enter valid name.");
                    requestFocus(etName);
                    return false;
                } else {
                    etName.setError(null);
                }

            }
        }
        return true;
    }

    /**
     * Passes when the trimmed name contains at least one ASCII letter or digit anywhere. "A&B Co."
     * passes, while "--" fails.
     */
    private boolean validateCompName() {
        String name = etCompany.getText().toString().trim();

        if (name.isEmpty()) {
            etCompany.setError("Please enter company name.");
            requestFocus(etCompany);
            return false;
        } else {
            if (!name.matches(".*[a-zA-Z0-9].*")) { // digits and punctuation may join the letters
                etCompany.setError("Please enter valid company name.");
                requestFocus(etCompany);
                return false;
            } else {
                etCompany.setError(null);
            }

        }
        return true;
    }

    /**
     * Only the length after trimming is checked, not the characters. "12345 6789" counts 10
     * characters and passes, and 9 characters fail.
     */
    private boolean validContactNo() {
        String number = etCono.getText().toString().trim();
        if (number.isEmpty()) {
            etCono.setError("Please enter number.");
            requestFocus(etCono);
            return false;
        } else if (number.length() < 10) {
            etCono.setError("Please enter valid number.");
            requestFocus(etCono);
            return false;
        } else {
            etCono.setError(null);
        }
        return true;
    }

    private boolean validDealing() {
        String dealing = etDealing.getText().toString().trim();
        if (dealing.isEmpty()) {
            etDealing.setError("Please enter dealing details.");
            requestFocus(etDealing);
            return false;
        } else {
            etDealing.setError(null);
        }
        return true;
    }

    /**
     * An empty field gets its own message before the pattern test in isValidEmail runs.
     */
    private boolean validateEmail() {
        String email = etEmail.getText().toString().trim();

        if (email.isEmpty()) {
            etEmail.setError("Please enter email.");
            requestFocus(etEmail);
            return false;
        } else {
            if (!isValidEmail(email)) {
                etEmail.setError("Please enter valid email.");
                requestFocus(etEmail);
                return false;
            } else {
                etEmail.setError(null);
            }

        }
        return true;
    }

    /**
     * The soft keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private boolean validatePsw() {
        if (etPsw.getText().toString().trim().isEmpty()) {
            etPsw.setError("Please enter password.");
            requestFocus(etPsw);
            return false;
        } else {
            etPsw.setError(null);
        }
        return true;
    }

    /**
     * The age test here only sets or clears the error text; the method returns true for any
     * non-empty field, including an unparsable one. The age limit is enforced in Validation before
     * sending.
     */
    private boolean validateDob() {
        if (etDob.getText().toString().trim().isEmpty()) {
            etDob.setError("Please select date.");
            requestFocus(etDob);
            return false;
        } else {
            try {
                Date d = dateFormatter.parse(etDob.getText().toString());
                int ye = d.getYear();
                if (currentDate.getYear() - ye < 16) {
                    etDob.setError("Age must be 16 up.");
                    requestFocus(etDob);
                } else {
                    etDob.setError(null);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // This activity is the click listener for the floating button and for both rows of the
        // photo dialog, so all three ids arrive here.
        switch (v.getId()) {
            case R.id.su_fab:
                dd = new Dialog(activity, R.style.DialogSlideAnim);
                final View v_dlg = getLayoutInflater().inflate(
                        R.layout.dialog_photo_design, null);
                LinearLayout llGallery = (LinearLayout) v_dlg.findViewById(R.id.dlg_gallery);
                LinearLayout llCamera = (LinearLayout) v_dlg.findViewById(R.id.dlg_camera);

                llGallery.setOnClickListener(this);
                llCamera.setOnClickListener(this);

                // The dialog window is made full width, sized to its content and pinned to the
                // bottom of the screen, starting from its own current attributes.
                dd.setContentView(v_dlg);
                Window window = dd.getWindow();
                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(window.getAttributes());
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wlp.gravity = Gravity.BOTTOM;
                window.setAttributes(wlp);
                dd.show();
                break;

            case R.id.dlg_gallery:
                userChoosenTask = "Gallery";
                final Intent pickIntent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(pickIntent,
                        "Select File"), PICK_FROM_FILE);
                dd.dismiss();
                break;

            case R.id.dlg_camera:
                userChoosenTask = "Take Photo";
                // The folders OpticExpo, Images and Profile are created under external storage,
                // each only when missing. mkdirs results are not checked.
                File rootfile = new File(Environment.getExternalStorageDirectory() + "/OpticExpo/");
                if (!rootfile.exists()) {
                    rootfile.mkdirs();
                }
                File mainfile = new File(Environment.getExternalStorageDirectory() + "/OpticExpo/Images/");
                if (!mainfile.exists()) {
                    mainfile.mkdirs();
                }

                // The file name joins the stored user name and the current short-format time, and
                // spaces are then replaced by underscores. Photos taken within the same displayed
                // minute get the same name.
                String photooo = "/" + UserUtility.getNamePreference() + "_" + DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date()) + ".jpeg";

                File profilefile = new File(Environment.getExternalStorageDirectory() + "/OpticExpo/Images/Profile/");
                if (!profilefile.exists()) {
                    profilefile.mkdirs();
                }

                final File file = new File(profilefile
                        + photooo.replace(" ", "_"));

                // camUri is kept in a field because onActivityResult reads the captured photo from
                // it.
                camUri = Uri.fromFile(file);

                try {

                    final Intent cameraIntent = new Intent(
                            ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, camUri);
                    startActivityForResult(cameraIntent,
                            PICK_FROM_CAMERA);

                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                dd.dismiss();
                break;
        }
    }

    /**
     * First step of the load chain started in onCreate. Its success starts getMemAccess, so the
     * member types load after the city list.
     */
    public class getCityAccess extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                String reqparam = "";
                res = ServiceHandler.makeServiceCall(URLCITY, reqparam, method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                ArrayList<Bean_City> ct = new ArrayList<Bean_City>();
                JSONObject json = new JSONObject(s);
                JSONArray ja = json.optJSONArray("CityArray");

                // A placeholder with id "0" goes first, so an unchanged city spinner yields ctId
                // "0". Server cities follow in reply order.
                ct.add(new Bean_City("0", "SELECT CITY"));
                for (int i = 0; i < ja.length(); i++) {
                    Bean_City br = new Bean_City();
                    br.setCityId(ja.optJSONObject(i).getString("CityID").toString());
                    br.setCityName(ja.optJSONObject(i).getString("CityName").toString());
                    ct.add(br);
                }
                adc = new AdapterCity(activity, ct);
                adc.notifyDataSetChanged();
                spcity.setAdapter(adc);
                // Starting the next load only here means a failed city load (caught below) also
                // skips member types and the profile.
                new getMemAccess().execute();
            } catch (Exception e) {
                e.printStackTrace();
                uu.showWarning(activity, R.string.json);
            }
        }
    }

    public class getMemAccess extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                String reqparam = "";
                res = ServiceHandler.makeServiceCall(URLMEM, reqparam, method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                ArrayList<Bean_Type> ct = new ArrayList<>();
                JSONObject json = new JSONObject(s);
                JSONArray ja = json.optJSONArray("Member_Type");
                // Same placeholder scheme as the cities: "0" / "MEMBER TYPE" at position 0, so an
                // unchanged spinner yields tyId "0".
                ct.add(new Bean_Type("0", "MEMBER TYPE"));
                for (int i = 0; i < ja.length(); i++) {
                    Bean_Type br = new Bean_Type();
                    br.setId(ja.optJSONObject(i).getString("Id").toString());
                    br.setType(ja.optJSONObject(i).getString("Member_Type").toString());
                    ct.add(br);
                }
                adt = new AdapterType(activity, ct);
                adt.notifyDataSetChanged();
                sptype.setAdapter(adt);
                // The profile loads last, once both spinner adapters exist; the selection loops in
                // getDataAccess search those adapters.
                if (task.equalsIgnoreCase("update")) {
                    new getDataAccess().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                uu.showWarning(activity, R.string.json);
            }
        }
    }

    public class getDataAccess extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                uu.progressDialog(activity, R.string.wait);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            String res = null;
            try {
                String reqparam = "";
                reqparam = reqparam + "UserId=" + UserUtility.getIdPreference();
                res = ServiceHandler.makeServiceCall(URLG, reqparam, method);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject json = new JSONObject(s);
                JSONArray ja = json.optJSONArray("User_Profile_Detail");
                // Empty text values are skipped, so a field keeps its current content instead of
                // being blanked. Each setText also runs that field's validator through its
                // watcher.
                for (int i = 0; i < ja.length(); i++) {
                    if (!ja.optJSONObject(i).getString("Name").toString().equalsIgnoreCase("")) {
                        etName.setText(ja.optJSONObject(i).getString("Name").toString());
                    }
                    if (!ja.optJSONObject(i).getString("Mobile_No").toString().equalsIgnoreCase("")) {
                        etCono.setText(ja.optJSONObject(i).getString("Mobile_No").toString().toString());
                    }
                    if (ja.optJSONObject(i).getString("Gender").toString().equalsIgnoreCase("M")) {
                        spGender.setSelection(1);
                    }
                    if (ja.optJSONObject(i).getString("Gender").toString().equalsIgnoreCase("F")) {
                        spGender.setSelection(2);
                    }
                    // Walks the city adapter and selects any position whose item id, as text,
                    // equals City_Id. If several match, the last one stays selected.
                    for (int kk = 0; kk < spcity.getAdapter().getCount(); kk++) {
                        if (String.valueOf(spcity.getItemIdAtPosition(kk)).equalsIgnoreCase(ja.optJSONObject(i).getString("City_Id").toString())) {
                            spcity.setSelection(kk);
                        }
                    }
                    if (!ja.optJSONObject(i).getString("Birth_Of_Date").toString().equalsIgnoreCase("")) {
                        // The server gives the birth date as dd-MM-yyyy; it is re-formatted to the
                        // field's MM-dd-yyyy so the validators and later requests can parse it.
                        SimpleDateFormat spd = new SimpleDateFormat("dd-MM-yyyy");
                        Date d = spd.parse(ja.optJSONObject(i).getString("Birth_Of_Date").toString());
                        etDob.setText(dateFormatter.format(d));
                    }
                    if (!ja.optJSONObject(i).getString("Profile_Image").toString().equalsIgnoreCase("")) {
                        // Only the server image URL is shown; image_pic stays "" unless a new
                        // photo is picked, so an update without a new photo sends an empty
                        // ImagePath.
                        imgloader.displayImage(ja.optJSONObject(i).getString("Profile_Image").toString(), ivPro);
                    }

                    if (!ja.optJSONObject(i).getString("Name_Of_Company").toString().equalsIgnoreCase("")) {
                        etCompany.setText(ja.optJSONObject(i).getString("Name_Of_Company").toString().toString());
                    }
                    if (!ja.optJSONObject(i).getString("Designation").toString().equalsIgnoreCase("")) {
                        etDesignation.setText(ja.optJSONObject(i).getString("Designation").toString().toString());
                    }
                    if (!ja.optJSONObject(i).getString("Dealing_In").toString().equalsIgnoreCase("")) {
                        etDealing.setText(ja.optJSONObject(i).getString("Dealing_In").toString().toString());
                    }
                    for (int kk = 0; kk < sptype.getAdapter().getCount(); kk++) {
                        if (String.valueOf(sptype.getItemIdAtPosition(kk)).equalsIgnoreCase(ja.optJSONObject(i).getString("Member_Type_Id").toString())) {
                            sptype.setSelection(kk);
                        }
                    }
                    if (!ja.optJSONObject(i).getString("Address").toString().equalsIgnoreCase("")) {
                        etAddress.setText(ja.optJSONObject(i).getString("Address").toString().toString());
                    }
                }
                // The progress dialog from onPreExecute is closed after the loop, or in the catch
                // when the reply cannot be read.
                uu.dissmissProgress();
            } catch (Exception e) {
                e.printStackTrace();
                uu.dissmissProgress();
                uu.showWarning(activity, R.string.json);
            }
        }
    }

    /**
     * Called after a successful sign-up. The errors are cleared after the text is emptied, because
     * each setText("") fires a watcher whose validator sets an "empty" error.
     */
    public void clearET() {
        etName.setText("");
        etPsw.setText("");
        etDob.setText("");
        etCono.setText("");
        etAddress.setText("");
        etEmail.setText("");
        etCompany.setText("");
        etDealing.setText("");
        etDesignation.setText("");

        etName.setError(null);
        etPsw.setError(null);
        etDob.setError(null);
        etCono.setError(null);
        etAddress.setError(null);
        etEmail.setError(null);
        etCompany.setError(null);
        etDealing.setError(null);
        etDesignation.setError(null);
    }
}
