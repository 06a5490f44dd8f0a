/*
 * Loads a JPEG named by the "url" extra into a zoomable PhotoView, with a frame image laid over
 * it. The user can rotate the photo in 90 degree steps and pick one of four frames, and CropTask
 * then turns the visible area into a square bitmap with the frame drawn on top. The share button
 * crops with a ShareCallback, saves a JPEG to the external cache and opens the system chooser. The
 * social flow works differently: it collects target ids in selectedShareTargets and shows a
 * caption input overlay. The "pz-sye-input-done" local broadcast then starts a crop without a
 * callback, and shareToTargets posts the result to Facebook or hands a PNG to Instagram.
 * pendingAction carries a Facebook post across a login round trip and is kept in the saved
 * instance state.
 */
package com.nortavan.airforce.photobooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.github.chrisbanes.photoview.PhotoView;
import com.nortavan.airforce.R;
import com.nortavan.pzsharedlibrary.common.ACDefines;
import com.nortavan.pzsharedlibrary.common.activities.pzBaseActivity;
import com.nortavan.pzsharedlibrary.common.adapter.CheckableListAdapter;
import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;
import com.nortavan.pzsharedlibrary.common.adapter.OverlayManager;
import com.nortavan.pzsharedlibrary.common.dialogs.pzActionSheet;
import com.nortavan.pzsharedlibrary.common.imaging.FacebookManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/*!
 * \class pzSYEActivity
 * \brief Photo editing screen: frames, rotates and crops a photo and shares it.
 */
public class pzSYEActivity extends pzBaseActivity implements FacebookManager.LoginListener, FacebookManager.ShareListener {
	
	private boolean unusedFlag = false;
	/**
	 * Target ids picked by the user: shareSocial adds 1 for Facebook and 3 for Instagram, and
	 * shareOn toggles ids read from button tags. The list is cleared whenever the overlay is
	 * dismissed.
	 */
	private ArrayList<Integer> selectedShareTargets = new ArrayList<>();

	/**
	 * Set just before shareToFacebook, so that onSuccess(LoginResult) can post the same caption
	 * and bitmap once a login finishes.
	 */
	private Bundle shareExtras;
	private Bitmap shareBitmap;

	/**
	 * Written by onInputDone before the crop starts, and read by deliverResult when the crop
	 * finishes.
	 */
	private String caption;

	private PhotoView photoView;
	private RelativeLayout photoContainer;
	/**
	 * Receives each display rectangle reported by the PhotoView matrix listener.
	 */
	private RectF cropRect;
	private OverlayManager overlayManager;
	
	/**
	 * The Instagram branch of shareToTargets hides the overlay only while both this flag and
	 * overlayHeld are false.
	 */
	private boolean overlayPersistent = false;
	private boolean overlayHeld = false;
	private boolean textShared = false;

	/**
	 * Always one of 0, 90, 180 or 270. It is applied as a view rotation, and cropBitmap reads it
	 * back through getRotation.
	 */
	private int rotationDegrees = 0;
	/**
	 * The frame that gets drawn into the cropped result. It starts at frame 1, matching the image
	 * that loadPhoto first puts into frameView.
	 */
	private int frameResId = R.mipmap.aw_sye_f1;
	private ImageView frameView;
	/**
	 * App-specific external pictures directory, where the Instagram PNG is written.
	 */
	private File picturesDir;


	@Override
	public void attachBaseContext(Context newBase) {
        // Wraps the base context so that Calligraphy can apply its custom fonts to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
	
	private void setCropRect(RectF rect){
		cropRect = rect;
	}

	@BindView(R.id.mView)
	RelativeLayout mView;

	@BindView(R.id.mEditContainerParent)
	RelativeLayout mEditContainerParent;

	/**
	 * Any open overlay is dismissed and the selected targets are dropped, so the next attempt
	 * starts from an empty selection. canClose only chooses which message text is shown, and the
	 * snackbar carries no OK action either way.
	 */
	private void showErrorOverlay(boolean canClose){

		if(overlayManager.showing){
			overlayManager.hide();
			selectedShareTargets.clear();
		}

		String errorMessage = getString(canClose ? R.string.general_sye_error_text : R.string.general_sye_error_text_no_close);
		ColorDrawable cd = new ColorDrawable(ContextCompat.getColor(this, R.color.APP_DEFAULT_CANCEL_BUTTON_COLOR));
		int texPaddingPx = getResources().getDimensionPixelOffset(R.dimen.padding_10dp);
		showSnackbar(mView, errorMessage, Color.WHITE, cd, texPaddingPx);
	}

	private void showErrorAndClose(){
		showErrorOverlay(true);
	}

	private void hideKeyboard(){
		//hide keyboard
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// This call replaces the mode set on the line above. The keyboard is actually closed by
		// the InputMethodManager call for the focused view.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Check if no view has focus:
		View view = this.getCurrentFocus();

		if (view != null)
		{
			InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}


	public void showSnackbar(View view, CharSequence text, Integer textColor, Drawable backgroundDrawable, Integer textPadding){
		// Forwards with okBut set to false, which gives a long snackbar with no action.
		showSnackbarWithOptions(view, text, textColor, backgroundDrawable, Integer.valueOf(textPadding), false);
	}

	public void showSnackbarWithOptions(View view, CharSequence text, Integer textColor, Drawable backgroundDrawable, Integer textPadding, Boolean okBut){
		// With okBut the snackbar stays until the user taps OK, and that tap finishes the
		// activity.
		int length = (okBut) ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG;

		final Snackbar sb = Snackbar.make(view, text, length);
		if(okBut) {
			sb.setActionTextColor(ContextCompat.getColor(this, R.color.APP_DEFAULT_ACTIVE_BUTTON_COLOR));
			sb.setAction("OK", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		}

		View sbView = sb.getView();
		sbView.setBackground(backgroundDrawable);

		// Looks up the support library's text view by its id. If that fails, it scans the direct
		// children and keeps the last TextView it finds.
		TextView textView = (TextView)sbView.findViewById(R.id.snackbar_text);

		if(textView == null) {
			for (int i = 0; i < ((ViewGroup) sbView).getChildCount(); i++)
			{
				if(((ViewGroup) sbView).getChildAt(i) instanceof TextView)
					textView = (TextView) ((ViewGroup) sbView).getChildAt(i);
			}
		}

		if(textView != null){
			textView.setMaxLines(5);
			textView.setPadding(textPadding, textPadding, textPadding, textPadding);
			textView.setTextColor(textColor);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}

		sb.show();
	}

	/**
	 * @param imageUri Path of a file to be loaded as bitmap
	 */
	public void loadPhoto(String imageUri) {
		// Builds parentLayout, then photoContainer, then photoView with frameView on top, since
		// frameView is added last. Decoding runs asynchronously, so the views are attached before
		// the bitmap arrives.
		RelativeLayout container = (RelativeLayout) findViewById(R.id.editContainer);
		RelativeLayout.LayoutParams slp = null;
		
		slp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout parentLayout = new RelativeLayout(this);
		parentLayout.setLayoutParams(slp);
		
		slp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ScrollView sv = new ScrollView(this);
		sv.setBackgroundColor(Color.BLACK);
		sv.setLayoutParams(slp);

		slp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		photoContainer = new RelativeLayout(this);
		photoContainer.setBackgroundColor(Color.parseColor("#000000"));
		photoContainer.setLayoutParams(slp);

		slp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		frameView = new ImageView(this);
		Picasso.get().load(R.mipmap.aw_sye_f1).config(Bitmap.Config.ARGB_8888).into(frameView);
		frameView.setLayoutParams(slp);
		frameView.setScaleType(ImageView.ScaleType.FIT_XY);

		slp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		photoView = new PhotoView(this);
		photoView.setLayoutParams(slp);
		// Zoom steps for double tap. The maximum width and height share SYE_EDIT_VIEW_SIZE with
		// the resize that LoadImageTask applies.
		photoView.setMaximumScale(1.76f);
		photoView.setMediumScale(1.38f);
		photoView.setMaxWidth(ACDefines.SYE_EDIT_VIEW_SIZE);
		photoView.setMaxHeight(ACDefines.SYE_EDIT_VIEW_SIZE);
		photoView.setOnMatrixChangeListener((rect) -> {setCropRect(rect);});
		
		try{
			System.gc();
			// Only paths containing ".jpg" are decoded. Any other path leaves the view empty and
			// shows no error.
			if(imageUri!=null && imageUri.contains(".jpg")){
				LoadImageTask imageLoadTask = new LoadImageTask();
				imageLoadTask.execute(new String[]{imageUri});
			}			
		}catch(OutOfMemoryError e){
			showErrorAndClose();
		}

		photoContainer.addView(photoView);
		photoContainer.addView(frameView);
		parentLayout.addView(photoContainer);
		// If editContainer is missing from the layout, the views are built but never attached.
		if(container!=null)container.addView(parentLayout);
	}

	/**
	 * @param requestCode Code representing the request from an activity or a fragment.
	 * @param resultCode Code representing the action taken or successful nature of the result.
	 * @param data Intent data containing passed parameters from the invoked Intent.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook login reports back here.
		if (FacebookManager.getInstance() != null) FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void doClose(View view) {
		finish();
	}

	public void goBack(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open overlay, together with the target selection. It leaves the
		// screen only when no overlay is showing.
		if(overlayManager.showing){
			overlayManager.hide();
			selectedShareTargets.clear();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		applyUiVisibility(false, true, false);
	    setContentView(R.layout.activity_sye_edit);

		ButterKnife.bind(this);

		overlayManager = new OverlayManager(this, R.layout.overlay_load, R.layout.overlay_notice, R.layout.overlay_input);
		// Restores a Facebook post that is waiting for login, so a login result that arrives after
		// recreation still triggers the share.
		if(savedInstanceState != null) pendingAction = PendingAction.valueOf(savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY));

		// getExtras() must not be null here. The "url" extra holds a file path, not a URI.
		final String imageFilePath = getIntent().getExtras().getString("url");
		picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

		if(imageFilePath != null) loadPhoto(imageFilePath);

		// Caption input from the overlay comes back through this receiver, which is unregistered
		// in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(inputDoneReceiver, new IntentFilter("pz-sye-input-done"));
	}

	@Override
	public void onDestroy() {

		// Detaches and releases the views under the root layout before the activity goes away.
		CommonUtils.removeAllViewsAndRelease(mView, null);
		try{
			System.gc();
			System.runFinalization();
		}catch(Exception e){
			e.printStackTrace();
		}
		catch(Error e){
			e.printStackTrace();
		}

		// Unregister receiver
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(inputDoneReceiver);
	}

	@OnClick @Optional
	public void onFrameClick(View view){
		swapTag(view);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		applyUiVisibility(false, true, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// pendingAction starts as NONE, so name() always has a value to store.
		outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	}
	
	public void rotateImage(View view){
		// The angle steps 0, 90, 180, 270 and then back to 0.
		if(rotationDegrees < 270){
			rotationDegrees += 90;
		}
		else{
			rotationDegrees = 0;
		}
		// Only the view is rotated. The bitmap itself is rotated later, in cropBitmap, by this
		// same angle.
		photoView.setRotation(rotationDegrees);
	}
	
	public void share(View view){		
		// Relies on the BitmapDrawable that LoadImageTask set through setImageBitmap.
		BitmapDrawable bitmapDrawable = ((BitmapDrawable)photoView.getDrawable());
		// Because a callback is set, CropTask skips the loading overlay and the network check and
		// hands its result straight to onResult.
		CropTask cropTask = new CropTask().setCallback(new ShareCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onResult(final Bitmap result) {

				// If the crop returned null, compress throws inside saveToCache, which then
				// returns null, so nothing is shared.
				File file = saveToCache(result);
				if (file == null) {
					return;
				}
				try {
					// The authority must match the app's declared FileProvider. A file outside the
					// provider's configured paths throws IllegalArgumentException.
					Uri uri = FileProvider.getUriForFile(pzSYEActivity.this, "com.nortavan.airforce.provider", file);
					if (uri != null){
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						String title = "Example Show";
						shareIntent.putExtra(Intent.EXTRA_TITLE, title);
						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
						startActivity(Intent.createChooser(shareIntent, "Share"));
					}
				} catch (IllegalArgumentException e) {
					Log.d("pzSYEActivity", "Reference to image is outside supported paths (even though it should save to <application path>/Cache/camera, rooted device?");
					e.printStackTrace();
				}
			}

			private File saveToCache(Bitmap image) {
				File result = null;
				FileOutputStream fos = null;
				try {
					// Every share overwrites the same file, camera/camera_share_result.jpeg, in
					// the external cache directory.
					File cameraPath = new File(getExternalCacheDir(), "camera");
					boolean cameraDirExists = cameraPath.exists();
					if (!cameraDirExists) {
						cameraDirExists = cameraPath.mkdirs();
					}
					if (cameraDirExists) {
						File file = new File(cameraPath, "camera_share_result.jpeg");
						fos = new FileOutputStream(file);
						image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						result = file;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if(fos != null)fos.close();
					} catch (Throwable ignore) {}
				}
				return result;
			}
		});

		cropTask.execute(new BitmapDrawable[]{bitmapDrawable});
	}

	public void shareOn(View view){
		
		Button b = (Button) view;
		// The button's tag must be the text form of an integer target id.
		Integer sendOnto = Integer.parseInt(b.getTag().toString());
		
		if(b.isSelected()){
			
			b.setSelected(false);
			// The add branch never stores duplicates, so at most one entry matches and is removed.
			for(int i = 0; i < selectedShareTargets.size(); ++i){
				if(selectedShareTargets.get(i).equals(sendOnto)){
					selectedShareTargets.remove(i);
				}
			}
		}
		else{
			b.setSelected(true);
			if(!selectedShareTargets.contains(sendOnto))
				selectedShareTargets.add(sendOnto);
		}
	}

	public void shareSocial(View view){

        // Each map holds a label, an id, a text colour and a background. The click handler reads
        // the id; Cancel uses -1.
        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        HashMap<String, Object> data = new HashMap<>();

        data.put(CheckableListAdapter.stringKey, "Facebook");
		data.put(CheckableListAdapter.idKey, 1);
        data.put(CheckableListAdapter.textColorKey, Color.BLACK);
        data.put(CheckableListAdapter.backgroundKey, ContextCompat.getDrawable(this, R.drawable.sl_default_btn));

        items.add(data);

        data = new HashMap<>();

        data.put(CheckableListAdapter.stringKey, "Instagram");
		data.put(CheckableListAdapter.idKey, 3);
		data.put(CheckableListAdapter.textColorKey, Color.BLACK);
		data.put(CheckableListAdapter.backgroundKey, ContextCompat.getDrawable(this, R.drawable.sl_default_btn));

        items.add(data);

        data = new HashMap<>();

        data.put(CheckableListAdapter.stringKey, "Cancel");
        data.put(CheckableListAdapter.textColorKey, ContextCompat.getColor(this, R.color.APP_ALT_TEXT_COLOR));
        data.put(CheckableListAdapter.backgroundKey, ContextCompat.getDrawable(this, R.drawable.sl_cancel_btn));
        data.put(CheckableListAdapter.idKey, -1);

        items.add(data);

		pzActionSheet actionSheet = pzActionSheet.newListInstance(0, R.layout.dialog_bottomsheet_alt, items, R.layout.actionsheet_lv_item_1, new com.nortavan.pzsharedlibrary.common.dialogs.ItemClickListener() {
			@Override
			public void onItemClick(pzActionSheet actionSheet, HashMap<String, Object> data, View view, long id) {
				actionSheet.dismiss();

				// The id may arrive as an Integer or as a String, and both are accepted. Only a
				// positive id is appended, without the duplicate check that shareOn makes, and it
				// starts publishing at once. Cancel just closes the sheet.
				int shareTarget = (int) ((data.get("id") instanceof Integer) ? data.get("id") : Integer.parseInt((String)data.get("id")));

				if(shareTarget>0){
					selectedShareTargets.add(shareTarget);
					startPublish(null);
				}
			}
		});
		actionSheet.show(getSupportFragmentManager(), actionSheet.getTag());
	}
	
	public void startPublish(View view) {

		hideKeyboard();

		// With targets chosen, it shows the caption input prefilled with the hashtag text. The
		// entered caption returns through inputDoneReceiver.
		if(selectedShareTargets.size() > 0){
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			overlayManager.showInput(getResources().getString(R.string.share_default_text), getString(R.string.share_toolbar_hashtag_text, "#EXAMPLEEVENT"));
		}
		else{
			String errorMessage = getString(R.string.notif_share_method_text);
			ColorDrawable cd = new ColorDrawable(ContextCompat.getColor(this, R.color.APP_DEFAULT_CANCEL_BUTTON_COLOR));
			int texPaddingPx = getResources().getDimensionPixelOffset(R.dimen.padding_10dp);
			showSnackbar(mView, errorMessage, ContextCompat.getColor(this, R.color.APP_DEFAULT_TEXT_COLOR), cd, texPaddingPx);
		}
	}

	/**
	 * Facility for toggling the frame image
	 * @param view The button to be tapped to toggle the frame image
	 */
	public void swapTag(View view) {

		ImageButton currentButton = ((ImageButton)view);
		// The tag must be a String holding an integer, or the cast and valueOf throw.
		Integer currentTag = Integer.valueOf((String)currentButton.getTag());

		switch(currentTag) {
			case 1:
				frameResId = R.mipmap.aw_sye_f1;
				break;
			case 2:
				frameResId = R.mipmap.aw_sye_f2;
				break;
			case 3:
				frameResId = R.mipmap.aw_sye_f3;
				break;
			case 4:
				frameResId = R.mipmap.aw_sye_f4;
				break;
			default:
				frameResId = 0;
				break;
		}
		// Updates only the preview. cropBitmap later decodes frameResId again at full size and
		// draws it into the output.
		Picasso.get().load(frameResId).config(Bitmap.Config.ARGB_8888).into(frameView);

	}

	/**
	 * POST means a Facebook post is waiting for a login to finish. NONE means nothing is waiting.
	 */
	private enum PendingAction {
		NONE,
		OPEN,
		POST
	}
	
	/**
	 * onPreExecute runs on the UI thread and either calls callback.onStart or shows the loading
	 * overlay. doInBackground crops, and onPostExecute passes the bitmap, or null, to
	 * deliverResult. cropBitmap reads photoView state from the background thread.
	 */
	private class CropTask extends AsyncTask <BitmapDrawable, Void, Bitmap> {
		private ShareCallback callback;
			CropTask() {
		}
			public Bitmap cropBitmap(BitmapDrawable bitmapDrawable){

			Bitmap src = bitmapDrawable.getBitmap();			
				
			System.gc();
			System.runFinalization();

			// Starts at the full output size. It is reduced only when both scaled sides come out
			// smaller than OUTPUT_BITMAP_SIZE.
			int cropSize = ACDefines.OUTPUT_BITMAP_SIZE;
			float bitmapRotation = photoView.getRotation();
			Matrix m = new Matrix();
			m.setRotate(bitmapRotation);
			// The rotated copy is used only to measure its width and height, which reflect the 90
			// degree turn.
			Bitmap rotated = Bitmap.createBitmap(src,0,0,src.getWidth(),src.getHeight(),m,true);
			Rect boundsRect = new Rect(0,0,rotated.getWidth(),rotated.getHeight());				

				//get the container coordinates
				RectF photoContainerRect = photoView.getDisplayRect();
				
				System.gc();
				System.runFinalization();

				Rect localRect = new Rect();
				photoView.getLocalVisibleRect(localRect);
				
				photoContainerRect.bottom = localRect.height();
				photoContainerRect.right = localRect.width();
				
				float scale = photoView.getScale();
				float potentialScale;
				float fakeScale;

				//actual image is wider than the view, divide by photo width
				if((float)boundsRect.width() / (float)boundsRect.height() > (float)photoView.getWidth() / (float)photoView.getHeight()){
					potentialScale = (float)boundsRect.width() / (float)photoView.getWidth();
				}
				//actual image is taller than the view, divide by photo height
				else{
					potentialScale = (float)boundsRect.height() / (float)photoView.getHeight();
				}							
				
				// View pixels per bitmap pixel at the current zoom. With potentialScale 2 and a
				// zoom of 1.5, fakeScale = 1/(2/1.5) = 0.75.
				fakeScale = 1/(potentialScale/scale);
				
				// Converts the visible window into bitmap pixels. With fakeScale 0.75 and a
				// display left of -300, left = 400 and right = 400 + 1000/0.75 ≈ 1733.
				photoContainerRect.left = -photoContainerRect.left/fakeScale;
				photoContainerRect.top = -photoContainerRect.top/fakeScale;							
				photoContainerRect.right = photoContainerRect.left + (float)photoView.getWidth()/fakeScale;
				photoContainerRect.bottom = photoContainerRect.top + (float)photoView.getHeight()/fakeScale;	

			//keep the crop rect from starting before the bitmap's top and left edges
			if(photoContainerRect.top < 0){
				photoContainerRect.bottom -= Math.abs(photoContainerRect.top);
				photoContainerRect.top = 0;
			}
			if(photoContainerRect.left < 0){
				photoContainerRect.right -= Math.abs(photoContainerRect.left);
				photoContainerRect.left = 0;
			}
			
			try{
					// The cut is taken from the unrotated source and rotated again through m. If
					// the rectangle runs past the source bounds, createBitmap throws
					// IllegalArgumentException, which is caught below and yields null.
					Bitmap newBitmap = Bitmap.createBitmap(src,(int)photoContainerRect.left,(int)photoContainerRect.top,(int)photoContainerRect.width(),(int)photoContainerRect.height(),m,true);

					System.gc();
					System.runFinalization();

					int scaledWidth = 0;
					int scaledHeight = 0;

					if(newBitmap.getWidth()>ACDefines.OUTPUT_BITMAP_SIZE || newBitmap.getWidth()>ACDefines.OUTPUT_BITMAP_SIZE){

						if(newBitmap.getHeight() > newBitmap.getWidth()){

							scaledHeight = ACDefines.OUTPUT_BITMAP_SIZE;
							scaledWidth = (int) (((float)newBitmap.getWidth() / ((float)newBitmap.getHeight())) * scaledHeight);
						}
						else{

							scaledWidth = ACDefines.OUTPUT_BITMAP_SIZE;
							scaledHeight = (int) (((float)newBitmap.getHeight() / ((float)newBitmap.getWidth())) * scaledWidth);
						}
					}
					else{

						scaledWidth = newBitmap.getWidth();
						scaledHeight = newBitmap.getHeight();
					}


					// Non-square crops have their longer side set to OUTPUT_BITMAP_SIZE, keeping
					// the aspect ratio. For example, a 1500x1000 crop gets width = output size and
					// height = 1000/1500 of it. A square crop keeps its size.
					if(scaledWidth > 0 && scaledHeight > 0){
						String shortSide = null;
						if (scaledHeight < scaledWidth) {
							shortSide = "width";
						}else if(scaledWidth < scaledHeight) {
							shortSide = "height";
						}


						//for non-square images, scale the longer side to the output size keeping the aspect ratio
						if(shortSide != null){
							if(shortSide.equalsIgnoreCase("height")){
								scaledHeight = ACDefines.OUTPUT_BITMAP_SIZE;
								scaledWidth = (int) (((float)newBitmap.getWidth() / ((float)newBitmap.getHeight())) * scaledHeight);
							}
							else if(shortSide.equalsIgnoreCase("width")){
								scaledWidth = ACDefines.OUTPUT_BITMAP_SIZE;
								scaledHeight = (int) (((float)newBitmap.getHeight() / ((float)newBitmap.getWidth())) * scaledWidth);
							}

						}

						// After the step above, only a square crop can have both sides under the
						// output size. Its side then becomes the result size, so it is not
						// enlarged.
						if(scaledWidth < ACDefines.OUTPUT_BITMAP_SIZE && scaledHeight < ACDefines.OUTPUT_BITMAP_SIZE) {
							if (scaledWidth < scaledHeight) {
								cropSize = scaledWidth;
							} else {
								cropSize = scaledHeight;
							}
						}

						// Center the scaled photo in the square result
						Bitmap scaledPhotoBitmap = Bitmap.createScaledBitmap(newBitmap, scaledWidth, scaledHeight, false);
						
						// RGB_565 has no alpha channel, so the black fill shows in any margin
						// around the photo. Example: a 1000 result with a 1000x667 photo gives top
						// = 500 - 333 = 167.
						Bitmap cropResult = Bitmap.createBitmap(cropSize, cropSize, Bitmap.Config.RGB_565);

						int left = (cropResult.getWidth() / 2) - (scaledPhotoBitmap.getWidth() / 2);
						int top = (cropResult.getHeight() / 2) - (scaledPhotoBitmap.getHeight() / 2);

						Canvas canvas = new Canvas(cropResult);
						canvas.drawColor(Color.BLACK);
						canvas.drawBitmap(scaledPhotoBitmap, left, top , null);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inScaled = false;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        // The frame is decoded without density scaling and stretched to the
                        // square. It is drawn after the photo, so it covers it.
                        Bitmap resBitmap = BitmapFactory.decodeResource(getResources(), frameResId, options);

                        Bitmap resizedResBitmap = Bitmap.createScaledBitmap(resBitmap, cropResult.getWidth(), cropResult.getHeight(), true);
                        canvas.drawBitmap(resizedResBitmap, 0f, 0f, null);

                        // A null result comes from a zero-sized scale, or from an error caught
                        // below.
                        return cropResult;
					}					
				}
				catch(OutOfMemoryError e){
					e.printStackTrace();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			return null;
		}

		/**
		 * Repeats the error handling so that doInBackground itself never throws; any failure
		 * becomes null.
		 */
		public Bitmap cropInBackground(BitmapDrawable... params) {

			final BitmapDrawable bitmapDrawable = params[0];

			try{

				return cropBitmap(bitmapDrawable);
			}
			catch(OutOfMemoryError e){
				e.printStackTrace();
			}
			catch(Exception e){
				e.printStackTrace();
			}

			return null;
		}

		public CropTask setCallback(ShareCallback callback) {
			this.callback = callback;
			return this;
		}

		/**
		 * With a callback (the share button), the result goes to the callback as it is, including
		 * null. Without one (the caption flow), a bitmap is shared only while the network is
		 * connected; offline, or with null, an error that cannot be closed is shown.
		 */
		public void deliverResult(Bitmap result) {
			if (callback != null) {
				callback.onResult(result);
			} else {
				// cropping for direct share
				if (result != null) {
					if (CommonUtils.isNetworkConnected(pzSYEActivity.this)) {
						shareToTargets(caption, result);
					} else {
						showErrorOverlay(false);
					}

				} else {
					showErrorOverlay(false);
					Log.d(getClass().getName(), "Problem...");
				}
			}
		}

		@Override
		public Bitmap doInBackground(BitmapDrawable... params) {
			return cropInBackground(params);
		}			
		
		@Override
		public void onPreExecute() {
			if (callback != null) {
				callback.onStart();
			} else {
				try {
					overlayManager.showLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onPostExecute(Bitmap result) {
			deliverResult(result);
		}
	}

	private class LoadImageTask extends AsyncTask <String, Void, Bitmap> {
		
		/**
		 * Picasso's get() loads synchronously, so this runs only from doInBackground. The bitmap
		 * is only scaled down, inside a SYE_EDIT_VIEW_SIZE square, keeping its aspect ratio.
		 */
		public Bitmap decodeFile(String... params) {
			
			Bitmap result = null;			
			final String imageUri = params[0];
			
	        try {
				if (imageUri != null) {
					File file = new File(imageUri);
	
					result = Picasso.get().load(file).config(Bitmap.Config.RGB_565).resize(ACDefines.SYE_EDIT_VIEW_SIZE, ACDefines.SYE_EDIT_VIEW_SIZE).onlyScaleDown().centerInside().get();
				}
			} catch (OutOfMemoryError e) {
				// The null result makes showResult show the error on the UI thread.
				e.printStackTrace();	
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
	        return result;			
		}			
		
		public void showResult(Bitmap result) {			
			// A null bitmap shows the error snackbar but leaves the activity open.
			if(result != null){					
				photoView.setImageBitmap(result);
			}
			else{		
				showErrorAndClose();
			}				
		}

		@Override
		public Bitmap doInBackground(String... params) {
			return decodeFile(params);
		}			

		@Override
		public void onPostExecute(Bitmap result) {
			showResult(result);
		}
	}

	/**
	 * Lets the share button receive the crop result itself, in place of the caption flow's network
	 * check and shareToTargets.
	 */
	interface ShareCallback {
		void onStart();

		void onResult(Bitmap result);
	}

	/**
	 * Share edited photo to the list of selected targets
	 * @param caption Any text passed along with the photo to add a message or hashtag
	 * @param editedImage Photo to share
	 */
	public void shareToTargets(String caption, Bitmap editedImage) {

		// The loading overlay comes up first. The Instagram and error branches hide it here, while
		// the Facebook path hides it in facebookShareEnded once login or sharing ends.
		try {
			overlayManager.showLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}

		hideKeyboard();

		if(editedImage != null){
			// An Iterator lets the Instagram case remove its own target mid-loop. The Facebook id
			// stays in the list.
			Iterator<Integer> targetIterator = selectedShareTargets.iterator();
			while(targetIterator.hasNext()){
				Integer target = targetIterator.next();

				switch(target){

					case 1:
						// Each Facebook share gets a fresh Bundle, so the login callback posts
						// exactly this caption and bitmap.
						shareExtras = new Bundle();
						shareExtras.putString("caption", caption);
						shareBitmap = editedImage;
						shareToFacebook();
						break;
					case 2:
						Log.d(getClass().getSimpleName(), "Twitter disabled, shouldn't be here..");
						break;
					case 3:
						targetIterator.remove();

						// The directory and its .nomedia file, which tells the media scanner to
						// skip the folder, are created only when the directory is absent.
						if(!picturesDir.isDirectory()) {
							picturesDir.mkdir();

							File noMediaHint = new File(picturesDir, ".nomedia");
							if(!noMediaHint.exists()) try {
								noMediaHint.createNewFile();
							} catch(Exception e){
								e.printStackTrace();
							}
						}

						// The same file name is overwritten on each Instagram share, written as a
						// lossless PNG at quality 100.
						File tmpImgFile = new File(picturesDir, "tmp_instagram.png");

						try {
							FileOutputStream fos = new FileOutputStream(tmpImgFile);
							editedImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
							fos.flush();
							fos.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// The intent is aimed at Instagram's package only when that app is
						// installed. Otherwise a notice is shown.
						boolean instagramPresent = isAppInstalled("com.instagram.android");

						if (instagramPresent) {

							// Appends the event hashtag unless the caption already contains it.
							String taggedCaption = caption;
							if (!taggedCaption.contains("#EXAMPLEEVENT"))
								taggedCaption += " #EXAMPLEEVENT";

							final Uri bmOutUri = FileProvider.getUriForFile(this, "com.nortavan.airforce.provider", tmpImgFile);

							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("image/*");
							sendIntent.putExtra(Intent.EXTRA_STREAM, bmOutUri);
							sendIntent.putExtra(Intent.EXTRA_TEXT, taggedCaption);
							sendIntent.setPackage("com.instagram.android");

							startActivity(sendIntent);

						} else {
							overlayManager.showNotice(getResources().getString(R.string.notif_share_no_ig_text));

							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
								}
							}, 300);

							if(!overlayHeld && !overlayPersistent)overlayManager.hide();
						}

						// Also hides the overlay after the Instagram intent starts, provided
						// neither hold flag is set.
						if(!overlayHeld && !overlayPersistent)overlayManager.hide();
						break;
					case 4:
						textShared = true;
						Bundle params = new Bundle();
						params.putString("text", caption);
						break;
				}
			}
		}		
		else{
			// A null bitmap shows an error snackbar and drops the loading overlay.
			String errorMessage = getString(R.string.android_bitmap_error_text);
			ColorDrawable cd = new ColorDrawable(ContextCompat.getColor(this, R.color.APP_DEFAULT_CANCEL_BUTTON_COLOR));
			int texPaddingPx = getResources().getDimensionPixelOffset(R.dimen.padding_10dp);
			showSnackbar(mView, errorMessage, ContextCompat.getColor(this, R.color.APP_DEFAULT_TEXT_COLOR), cd, texPaddingPx);
			overlayManager.hide();
		}
	}

	private BroadcastReceiver inputDoneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean showProgressBar = intent.getBooleanExtra("status", false);
			String type = intent.getStringExtra("source");
			// Only broadcasts whose "source" is "pzOverlay" are treated as caption input.
			if(type.equalsIgnoreCase("pzOverlay")) {
				Bundle bun = intent.getExtras();
				String inputText = bun.getString("text");
				// A missing text extra becomes an empty caption, so later string operations on it
				// do not throw.
				if(inputText == null) {
					inputText = "";
				}
				onInputDone(inputText);
			}
		}
	};

	/**
	 * The caption is stored before the crop starts, because the crop's deliverResult reads it. No
	 * callback is set, so this crop takes the network check and then shareToTargets.
	 */
	public void onInputDone(String text) {
		BitmapDrawable bitmapDrawable = ((BitmapDrawable)photoView.getDrawable());
		caption = text;
		try {
			System.gc();
			System.runFinalization();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		new CropTask().execute(new BitmapDrawable[]{bitmapDrawable});
	}

	private final String PENDING_ACTION_BUNDLE_KEY = "com.nortavan.airforce:PendingAction";

	private PendingAction pendingAction = PendingAction.NONE;

	/**
	 * Shares the photo with its caption (shareExtras) on Facebook. Without a token that holds the
	 * publish permission it logs in for it first, and the login callback shares.
	 */
	private void shareToFacebook() {
		// Creates the manager on first use with the application context, so it does not hold this
		// activity.
		if (FacebookManager.getInstance() == null) {
			FacebookManager.init(getApplicationContext());
		}
		FacebookManager.getInstance().setShareListener(this, this);
		// Posts at once when the token already has publish permission.
		if (FacebookManager.getInstance().hasPermission("publish_actions")) {
			FacebookManager.getInstance().sharePhoto(shareExtras, shareBitmap);
		} else {
			// Set before the login starts, so onSuccess(LoginResult) knows a post is waiting. It
			// is reset to NONE when the post is sent.
			pendingAction = PendingAction.POST;
			FacebookManager.getInstance().logIn(this, this);
			FacebookManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
		}
	}

	/**
	 * Takes down the loading overlay and says how the Facebook share ended.
	 */
	private void facebookShareEnded(int messageId) {
		overlayManager.hide();
		ColorDrawable cd = new ColorDrawable(ContextCompat.getColor(this, R.color.APP_DEFAULT_CANCEL_BUTTON_COLOR));
		int texPaddingPx = getResources().getDimensionPixelOffset(R.dimen.padding_10dp);
		showSnackbar(mView, getString(messageId), ContextCompat.getColor(this, R.color.APP_DEFAULT_TEXT_COLOR), cd, texPaddingPx);
	}

	@Override
	public void onSuccess(LoginResult loginResult) {
		if (pendingAction == PendingAction.POST) {
			pendingAction = PendingAction.NONE;
			FacebookManager.getInstance().sharePhoto(shareExtras, shareBitmap);
		}
	}

	@Override
	public void onLoginCancel() {
		facebookShareEnded(R.string.notif_share_fb_cancel_text);
	}

	@Override
	public void onLoginError(FacebookException error) {
		facebookShareEnded(R.string.notif_share_fb_error_text);
	}

	@Override
	public void onSuccess(Object result) {
		facebookShareEnded(R.string.notif_share_fb_done_text);
	}

	@Override
	public void onCancel() {
		facebookShareEnded(R.string.notif_share_fb_cancel_text);
	}

	@Override
	public void onError(FacebookException error) {
		facebookShareEnded(R.string.notif_share_fb_error_text);
	}

	/**
	 * Scans the full list of installed applications and compares package names exactly, returning
	 * at the first match.
	 */
	public boolean isAppInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> apps = pm.getInstalledApplications(0);

		Iterator<ApplicationInfo> iter = apps.iterator();

		while(iter.hasNext()){
			ApplicationInfo applicationInfo = iter.next();

			if(applicationInfo.packageName.equals(packageName)) return true;
		}

		return false;
	}
}
