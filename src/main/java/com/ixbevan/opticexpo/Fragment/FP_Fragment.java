/*
 * Shows the expo floor plan image in a zoomable view and offers a "book now" link, both taken from
 * the floor-plan service. onViewCreated wires the host's header views, configures the shared
 * ImageLoader singleton and starts GetFloorPlan. That task hides the image and shows a spinner,
 * then posts to the endpoint. It loads the "FloorPlan_Image" URL into ivLargeImage and stores
 * "Redirect_Url" in floorplanpath. The book-now dialog later opens that stored path, so it
 * reflects whatever the task last set.
 */
package com.ixbevan.opticexpo.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.LoginActivity;
import com.ixbevan.opticexpo.Activity.SU_Activity;
import com.ixbevan.opticexpo.R;
import com.ixbevan.opticexpo.Utility.ServiceHandler;
import com.ixbevan.opticexpo.Utility.UserUtility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.theappguruz.imagezoom.ImageViewTouch;

import org.json.JSONArray;
import org.json.JSONObject;

public class FP_Fragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {


	// Declaration :-

	private Activity act;
	private UserUtility uu;
	private ProgressBar progressBar;
	private Button booknowbtn;
	private String floorplanpath;
	private ImageViewTouch ivLargeImage;
	private FloatingActionButton fBack;

	/**
	 * Built when the fragment object is constructed, by appending the endpoint name to
	 * UserUtility's base URL.
	 */
	private String URL_FLOORPLAN = uu.URL + "Get_Floor_Plan_Info";
	private String method = "POST";

	// Image Loader :-

	private ImageLoader imgloader;

	// Oncreate() Method :-

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		act = getActivity();
		uu = new UserUtility();

	}

	// OncreateView() Method :-

	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		return inflater.inflate(R.layout.floorplan_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);


		// The header views belong to the activity layout, so they are found through getActivity();
		// the profile icon opens SU_Activity with task=update.
		ImageView img = (ImageView) getActivity().findViewById(R.id.db_iv_user);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent iu = new Intent(getActivity(), SU_Activity.class);
				iu.putExtra("task", "update");
				startActivity(iu);
			}
		});

		// ImageView OnClick Event :-

		ImageView img1 = (ImageView) getActivity().findViewById(R.id.db_iv_logout);
		// The logout-id icon shows the download confirmation; its positive button has the
		// DashBoardActivity host download its brochure file.
		img1.setOnClickListener(new View.OnClickListener() {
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

		// Title TextView :-

		TextView txtTitle = (TextView) getActivity().findViewById(R.id.db_tv_title);
		txtTitle.setText("Expo Floor Plan");

		ivLargeImage = (ImageViewTouch) view.findViewById(R.id.ivLargeImageView);
		progressBar = (ProgressBar) view.findViewById(R.id.fp_iv_loader);
		booknowbtn = (Button) view.findViewById(R.id.fp_bt);
		fBack = (FloatingActionButton) view.findViewById(R.id.flp_bt_back);

		// Image Loader :-

		imgloader = ImageLoader.getInstance();

		// The configuration lowers loader thread priority by 2, serves the newest request first
		// (LIFO) and names disk-cache files by MD5. By default images are cached on disk but not
		// in memory, are scaled EXACTLY and respect EXIF orientation.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				act).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
						.cacheInMemory(false).cacheOnDisk(true)
						.resetViewBeforeLoading(true).considerExifParams(true)
						.imageScaleType(ImageScaleType.EXACTLY).build())
				.build();

		imgloader.init(config);

		// Book Now Button Event :-

		booknowbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder ad = new AlertDialog.Builder(act);
				ad.setMessage("Are You Sure To Book Now?");
				ad.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("http://" + floorplanpath));
						getActivity().startActivity(i);
					}
				});
				ad.setNegativeButton(R.string.negativeButton, null);
				ad.show();
			}
		});

		// Get The FloorPlan ImagePath Async Task method :

		new GetFloorPlan().execute();

		// The custom typeface is applied only to the header title.
		Typeface typeFace = Typeface.createFromAsset(act.getAssets(), "Railway.otf");
		txtTitle.setTypeface(typeFace);
		// The floating back button delegates to the host's onBackPressed.
		fBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.onBackPressed();

			}
		});

	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

	// GetFloorPlan Async Task class :-
	public class GetFloorPlan extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The image stays hidden behind the spinner and wait dialog until onPostExecute
			// restores visibility; if this setup throws, a network error is shown.
			try {
				ivLargeImage.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				uu.progressDialog(act, R.string.wait);
			} catch (Exception e) {
				e.printStackTrace();
				uu.showNWError(act, R.string.network);
			}

		}

		@Override
		protected String doInBackground(Void... voids) {

			String res = null;

			try {
				// Posts an empty body; on any exception res stays null, and parsing it in
				// onPostExecute throws into the catch block.
				res = ServiceHandler.makeServiceCall(URL_FLOORPLAN, "",
						method);


			} catch (Exception e) {
				e.printStackTrace();

			}

			return res;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			try {
				JSONObject obj = new JSONObject(s);
				// A missing key yields null here, so array.length() throws and the JSON warning
				// path runs.
				JSONArray array = obj.optJSONArray("Floor_Plan_Info_Array");

				// An empty array runs once into the else branch, which closes the dialog and
				// shows the message.
				for (int i = 0; i < Math.max(array.length(), 1); i++) {
					if (array.length() != 0) {

						// getString throws if an element lacks the key, which aborts the loop; an
						// empty value skips image loading but still reaches the redirect and
						// visibility steps.
						if (!array.optJSONObject(i).getString("FloorPlan_Image").toString().equalsIgnoreCase("")) {
							String floorplan = array.optJSONObject(i).getString("FloorPlan_Image").toString();
							// displayImage fills the view using the default options, and loadImage
							// fetches the same URI again so its listener can pass the bitmap to
							// the zoom view.
							imgloader.displayImage(floorplan, ivLargeImage);
							// Load image file :-
							imgloader.loadImage(floorplan,
									new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											// Create bitmap options factory :-

											BitmapFactory.Options options = new BitmapFactory.Options();
											options.inJustDecodeBounds = false;

											if(options.outWidth > 3000 || options.outHeight > 2000)
											{
												options.inSampleSize = 6;
											}
											else if(options.outWidth > 2000 || options.outHeight > 1500)
											{
												options.inSampleSize = 5;

											}
											else if(options.outWidth > 1000 || options.outHeight > 1000)
											{
												options.inSampleSize = 4;
											}
											else if(options.outWidth > 500 || options.outHeight > 500)
											{
												options.inSampleSize = 3;
											}
											else if(options.outWidth > 250 || options.outHeight > 250)
											{
												options.inSampleSize = 2;
											}

											// The loaded bitmap is handed to the zoom view through
											// setImageBitmapReset.
											ivLargeImage.setImageBitmapReset(loadedImage,0,true);

		}
									});
						}

						// FloorPlan RedirectUrl :-
						if (!array.optJSONObject(i).getString("Redirect_Url").toString().equalsIgnoreCase("")) {
							// Each element overwrites floorplanpath, so with several elements the
							// last non-empty Redirect_Url is the one used.
							floorplanpath = array.optJSONObject(i).getString("Redirect_Url").toString();
						}

						// The dialog, spinner and image visibility are restored after every
						// element.
						uu.dissmissProgress();
						progressBar.setVisibility(View.GONE);
						ivLargeImage.setVisibility(View.VISIBLE);
					}
					else {
						// With an empty array the spinner is hidden but the image view stays GONE,
						// and a JSON message toast is shown.
						uu.dissmissProgress();
						progressBar.setVisibility(View.GONE);
						uu.ToastMsg(getResources().getString(R.string.json));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure the dialog and spinner are cleared and the JSON warning is shown,
				// while the image stays hidden.
				uu.dissmissProgress();
				progressBar.setVisibility(View.GONE);
				uu.showWarning(act, R.string.json);
			}
		}
	}

	// Empty Preference :-
	/**
	 * Method called for empty the preference
	 */
	public void emptyPref() {
		// Clears the stored user fields, opens LoginActivity and finishes the host so that Back
		// does not return to it.
		uu.setUserBlank();
		uu.setImgBlank();
		uu.setNameBlank();
		uu.setIdBlank();
		uu.setUtiBlank();
		Intent i = new Intent(getActivity(), LoginActivity.class);
		startActivity(i);
		getActivity().finish();
	}

}
