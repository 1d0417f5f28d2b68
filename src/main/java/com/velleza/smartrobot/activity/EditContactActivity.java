/*
 * Lets the user add or edit one contact in a ten-slot phone book, attach a head photo, and upload
 * the whole book. Setup reads the slot list, the edit flag and the slot index from the saved state
 * or, on first launch, from the intent extras under the same keys. It then copies the list into
 * three parallel ten-element arrays. Choosing a photo runs a chain of activity results: camera or
 * gallery, then the system crop, then ImageCropper, which ends with a Base64 JPEG in
 * compressedBase64. Pressing add checks the form, writes name, number and photo into the slot at
 * position, and saveContact posts all ten slots; on success the activity returns the new entry and
 * finishes.
 */
package com.velleza.smartrobot.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.CompressConfig;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.ResponseType;
import com.velleza.smartrobot.entity.PhoneListBean;
import com.velleza.smartrobot.fragment.BaseFragment;
import com.velleza.smartrobot.utils.BaseRequester;
import com.velleza.smartrobot.utils.CircleCropTransformation;
import com.velleza.smartrobot.utils.DeviceUtils;
import com.velleza.smartrobot.utils.FileUtils;
import com.velleza.smartrobot.utils.ImageCropper;
import com.velleza.smartrobot.utils.MaskedTextWatcher;
import com.velleza.smartrobot.utils.PhotoHelper;
import com.velleza.smartrobot.utils.RequestParams;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 编辑联系人activity
 */
public class EditContactActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{

	
	/*******************************底部按钮部分************************************/
	private PopupWindow popupWindow;
	/**
	 * Built once in saveContact and reused by later saves; its dismiss listener cancels
	 * pendingCall while that is still set.
	 */
	private LoadingDialog loadingDialog;
	/***************************操作变量**********************************/
	private File headFile;
	/**
	 * Set during setup to rootDir plus the user id plus an images folder; head files named by slot
	 * index plus headFileSuffix are read from and deleted in this folder.
	 */
	private String headDir = "";
	
	private ImageView headImageView;//头像
	private EditText nameEdit,phoneEdit;//姓名编辑框、电话号码编辑框
	private Bitmap defaultHead;//默认头像
	private boolean isEdit;//true为编辑，false为添加
	/**
	 * In edit mode this is the slot being edited; in add mode setup replaces it with
	 * phoneList.size(), the first free slot, for example 3 when three contacts exist. All array
	 * writes and the returned bean use this index.
	 */
	private int position = -1;//当前的联系人
	private Bitmap headBitmap = null;//当前设置好的头像
	/**
	 * The three arrays are parallel: index i holds the photo, number and name of slot i.
	 * saveContact sends every slot, and unused slots keep "".
	 */
	private String[] iconStrs = new String[]{"","","","","","","","","",""};//缓存的头像
	private String[] numberStrs = new String[]{"","","","","","","","","",""};//缓存的号码
	private String[] nameStrs = new String[]{"","","","","","","","","",""};//缓存的联系人名字
	private List<PhoneListBean> phoneList;
	private String headFileSuffix = "_head.jpg";//头像文件名后缀
	private PhotoHelper imageFileManager;//文件管理器

	/**
	 * The image handed to the crop step: the camera's output file or the Uri the gallery returns.
	 */
	private Uri pickedUri = Uri.parse("");//从相机或者相册取得的Uri
	private Uri cropUri = Uri.parse("");//裁剪后的Uri
	/**
	 * The three request fields record which photo step is in flight. Each step sets its own field
	 * to its constant and the other two to -1, and onActivityResult branches on these fields
	 * rather than on requestCode.
	 */
	private int photoPickRequest = -1;
	private int cameraRequest = -1;
	private int cropRequest = -1;
	/**
	 * Null until a crop succeeds; onButtonClick keeps the slot's stored icon when this is null or
	 * at most two characters long.
	 */
	private String compressedBase64 = null;//压缩后的base64字符串
	private Uri compressedUri = null;//压缩后的文件
	private ImageCropper imageCropper;//图片裁剪器
	private String contactName;
	private String contactNumber;
	/**
	 * The upload in flight, set in createRequest and cleared in onResult and onError.
	 */
	retrofit2.Call pendingCall;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys match the intent extras, so setup reads first launch and recreation through
		// the same path.
		outState.putParcelableArrayList("PhoneListBeanList_489646", (ArrayList<PhoneListBean>) phoneList);
		outState.putInt("Position_165563", position);
		outState.putBoolean("IsEdit_515665", isEdit);
		// The photo step in progress, so that a result arriving after recreation is taken.
		outState.putInt("PhotoPickRequest", photoPickRequest);
		outState.putInt("CameraRequest", cameraRequest);
		outState.putInt("CropRequest", cropRequest);
		outState.putParcelable("PickedUri", pickedUri);
		outState.putParcelable("CropUri", cropUri);
		// Only add mode saves name and number; edit mode reloads them from the slot arrays.
		if(isEdit){
			//编辑
		}else{
			outState.putString("Name", contactName);
			outState.putString("Number", contactNumber);
		}
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void initToolbar2() {
		super.initToolbar2();
		toolbarTitle.setText(R.string.add_contact);
	}
	@Override
	protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_contact);
		initToolbar2();
		setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));
		// The circle-cropped default head is shown unless fillContact finds a non-empty head file.
		defaultHead = CircleCropTransformation.circleCrop(null,
				BitmapFactory.decodeResource(getResources(), R.drawable.gray_head));
		headImageView = ViewUtils.findView(this, R.id.iv_head);
		nameEdit = ViewUtils.findView(this, R.id.et_name);
		phoneEdit = ViewUtils.findView(this, R.id.et_phone);
		// The watcher formats input with format_phone; onButtonClick strips the separators again
		// before checking digits.
		phoneEdit.addTextChangedListener(
				new MaskedTextWatcher(phoneEdit, getString(R.string.format_phone)));

		headImageView.setImageBitmap(defaultHead);
		// With no saved state the launching intent's extras are read instead, so the launcher must
		// supply the list, the flag and the index.
		if (savedInstanceState == null)
			savedInstanceState = getIntent().getExtras();
		isEdit = savedInstanceState.getBoolean("IsEdit_515665");
		position = savedInstanceState.getInt("Position_165563");
		phoneList = savedInstanceState.getParcelableArrayList("PhoneListBeanList_489646");
		// The launching intent carries no photo step, so the requests stay -1 there.
		photoPickRequest = savedInstanceState.getInt("PhotoPickRequest", -1);
		cameraRequest = savedInstanceState.getInt("CameraRequest", -1);
		cropRequest = savedInstanceState.getInt("CropRequest", -1);
		// The Uri pair is restored only when the saved state holds it; the launch intent does not,
		// so the Uri.parse("") defaults stay.
		if (savedInstanceState.containsKey("CropUri")) {
			pickedUri = savedInstanceState.getParcelable("PickedUri");
			cropUri = savedInstanceState.getParcelable("CropUri");
		}
		// Entries are copied by index into the first phoneList.size() slots.
		for (int i = 0; i < phoneList.size(); i++) {
			iconStrs[i] = phoneList.get(i).getIconStr();
			numberStrs[i] = phoneList.get(i).getContactNumber();
			nameStrs[i] = phoneList.get(i).getContactName();
		}
		
		headDir = FileUtils.rootDir+VellezaConfig.getUserId()+File.separator+"images"+File.separator;
		imageFileManager = new PhotoHelper(this,headDir);
		// The head file is named by slot when editing and "-1_head.jpg" when adding; editing slot
		// 2 gives "2_head.jpg".
		imageFileManager.setHeadFileName((isEdit?position:-1)+headFileSuffix);
		if(isEdit){
			//编辑
			fillContact(nameStrs[position], numberStrs[position]);
		}else{
			//添加
			position = phoneList.size();
			// Both are null on first launch unless the intent carries Name and Number; setText
			// shows null as empty text.
			contactName = savedInstanceState.getString("Name");
			contactNumber = savedInstanceState.getString("Number");
			fillContact(contactName,contactNumber);
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * 填充姓名和号码，并加载当前联系人的头像
	 * @param name (可空)
	 * @param number （可空）
	 */
	private void fillContact(String name,String number){
		nameEdit.setText(name);
		phoneEdit.setText(number);
		Editable etext = nameEdit.getText();  
		// Moves the cursor to the end of the filled-in name.
		int selection = etext.length();  
		nameEdit.setSelection(selection);
		// Uses the same naming as the PhotoHelper head file set up during setup.
		headFile = new File(headDir+(isEdit?position:-1)+headFileSuffix);
		// A zero-length file is treated as missing, so the default head is shown.
		if(headFile.exists() && headFile.length() > 0){
			headBitmap = BitmapFactory.decodeFile(headFile.getAbsolutePath(), null);
			headImageView.setImageBitmap(CircleCropTransformation.circleCrop(null, headBitmap));
		}else{
			headImageView.setImageBitmap(defaultHead);
		}
	}
	private void saveContact() {
		JSONObject obj = new JSONObject();
		JSONArray pl = new JSONArray();
		JSONArray name = new JSONArray();
		JSONArray icon = new JSONArray();
		// All ten slots go out, empty strings included, so the request carries the whole list and
		// not only the edited entry.
		for(int i=0;i<numberStrs.length;i++){
			pl.put(numberStrs[i]);
			name.put(nameStrs[i]);
			icon.put(iconStrs[i]);
		}

		try {
			obj.put("_id", VellezaConfig.getUserId());
			obj.put("PL", pl);
			obj.put("Name", name);
			obj.put("Icon", icon);
			// The payload is wrapped under an "entity" key by string concatenation around the
			// compact JSON from toString().
			final String content = "{\"entity\":" + obj.toString() + "}";
			if(loadingDialog == null) {
				loadingDialog = new LoadingDialog(activity);
				loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						loadingDialog.cancelAnim();
						// A call still held when the dialog is dismissed gets cancel() invoked on it.
						// onResult clears pendingCall before dismissing, so that path skips this.
						if (pendingCall != null) {
							pendingCall.cancel();
						}
					}
				});
			}
			loadingDialog.show();
			apiExecutor.executeRequest(Api.SHX520SetPhoneBook_V2, new BaseRequester(activity) {
				@Override
				public retrofit2.Call createRequest(Api apiName, @ResponseType Class responseType, final RequestParams params) {
					RequestParams<JsonObject> wrappedParams = new RequestParams<JsonObject>(){

						@Override
						public void onResponse(retrofit2.Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
							params.onResponse(call,response);
						}

						@Override
						public OkHttpClient getHttpClient() {
							// A new client is built for each call, with 40-second connect, read
							// and write timeouts.
							return new OkHttpClient.Builder()
									.connectTimeout(40, TimeUnit.SECONDS)
									.readTimeout(40, TimeUnit.SECONDS)
									.writeTimeout(40, TimeUnit.SECONDS)
									.build();
						}

						@Override
						public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
							params.onFailure(call,t);
						}
					};
					params.setResultType(false, String.class);
					// The call is kept so that dismissing the loading dialog can cancel it.
					pendingCall = apiClient.request(apiName.name(), false, content, responseType, wrappedParams);
					return pendingCall;
				}

				@Override
				public void onError(Throwable e) {
					e.printStackTrace();
					// The dialog is dismissed while pendingCall is still set, so on this path the
					// dismiss listener calls cancel() on the call before it is cleared.
					loadingDialog.dismiss();
					showToastDialog(R.string.tips_add_failed);
					pendingCall = null;
				}

				@Override
				public void onResult(Object data, boolean isOk) {
					pendingCall = null;
					loadingDialog.dismiss();
					if (isOk) {
						// After a successful upload the local head file is removed; the photo now
						// travels as Base64 in iconStrs.
						FileUtils.deleteFile(new File(headDir + imageFileManager.getHeadFileName()));
						showToastDialog(R.string.tips_add_successed);
						Intent intent = new Intent(activity, MainActivity.class);
						PhoneListBean phoneListBean = new PhoneListBean();
						// Reads back the slot that onButtonClick has just written.
						phoneListBean.setContactName(nameStrs[position]);
						phoneListBean.setContactNumber(numberStrs[position]);
						phoneListBean.setIconStr(iconStrs[position]);
						intent.putExtra("NewFriend41964815618", phoneListBean);
						setResult(RESULT_OK,intent);
						// Tells listening fragments that the contact list changed.
						activity.sendBroadcast(new Intent(BaseFragment.ACTION_NEED_TO_UPDATE));
						EditContactActivity.this.finish();
					} else {
						showToastDialog(R.string.tips_add_failed);
					}
				}
			} );
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 创建一个临时文件
	 */
	private File createTempFile() {
		// Creates an empty file named by the current time in milliseconds in a "temp" folder on
		// external storage. Failures are only printed, so the file is returned even when creation
		// failed.
		File tempDir = new File(Environment.getExternalStorageDirectory(), "temp");
		if (!tempDir.exists()) {
			tempDir.mkdir();
		}
		File img = new File(tempDir, System.currentTimeMillis() + ".jpg");
		try {
			if (img.exists())
				img.delete();
			img.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return img;
	}
	/**
	 * 底部弹出框
	 */
	private void showPopup(View parentView){
		View popView = LayoutInflater.from(activity).inflate(R.layout.layout_pop_camera, null);
		Button btn_camera = (Button) popView.findViewById(R.id.btn_carmera);
		Button btn_photo = (Button) popView.findViewById(R.id.btn_photo);
		Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
		// Full-screen and focusable, so the popup takes input until one of its buttons dismisses
		// it.
		popupWindow = new PopupWindow(popView,LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT, true);
		//添加按键事件监听  
		btn_camera.setOnClickListener(popupClickListener);
		btn_photo.setOnClickListener(popupClickListener);
		btn_cancel.setOnClickListener(popupClickListener);
		//添加背景填充  
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x0));
		//居中显示
		popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}
	private View.OnClickListener popupClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent;
			//根据id执行不同的操作
			switch (v.getId()) {
			// The popup is dismissed before cameraTask, which may first ask for the camera
			// permission.
			case R.id.btn_carmera://相机
				if(popupWindow != null && popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				cameraTask();
				break;
			case R.id.btn_photo://相册
				intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("image/*");
				// Marks the gallery step and clears the other two, so the result reaches the
				// gallery branch.
				photoPickRequest = PHOTO_PICK_RESULT;
				cropRequest = -1;
				cameraRequest = -1;
				startActivityForResult(intent, photoPickRequest);
				if(popupWindow != null && popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				break;
			case R.id.btn_cancel://取消
				if(popupWindow != null && popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored and leave the step fields unchanged.
		if(resultCode != RESULT_OK) return;
		// The cropper is built lazily on the first result.
		initImageCropper();
        Log.e(tag, "onActivityResult crop=" + cropRequest + ";result=" + resultCode + ";");

        // At most one step field is not -1, the one set when its activity was started, so the
        // branch order only sets priority.
        if(cropRequest == CROP_RESULT){
			// 裁剪照片之后的回调
			logger.debug(tag, "onActivityResult 裁剪");
			// All fields are cleared before cropping, so a later result is not taken as another
			// crop.
			photoPickRequest = -1;
			cameraRequest = -1;
			cropRequest = -1;
			if (imageCropper == null) return;
			// ImageCropper processes the crop output under the 1000 by 800 config and reports the
			// resulting file name.
			imageCropper.crop(cropUri.getPath(), new ImageCropper.CropCallback() {
				@Override
				public void onCropSuccess(String fileName) {
					cropUri = Uri.parse(fileName);

					// The sampled bitmap, not the file bytes, is Base64-encoded and shown.
					Bitmap bitmap = decodeSampledBitmap(cropUri.getPath());
					logger.debug(tag,"onCompressSuccess1 $mImageUri.path");
					compressedBase64 = encodeBitmapToBase64(bitmap);
					compressedUri = Uri.parse(fileName);
					headImageView.setImageBitmap(bitmap);
				}

				@Override
				public void onCropFailed(String fileName, String errorMsg) {

				}
			});
		}else if(cameraRequest == CAMERA_RESULT){
			//相机回调:调用裁剪图像
			photoPickRequest = -1;
			cameraRequest = -1;
			// A camera result chains into the system crop; cropRequest is set before starting it,
			// so its result reaches the crop branch.
			cropRequest = CROP_RESULT;
			// A fresh empty temp file receives the crop output through EXTRA_OUTPUT.
			cropUri = Uri.fromFile(createTempFile());
			Intent intentCrop = new Intent("com.android.camera.action.CROP");
			intentCrop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intentCrop.setDataAndType(pickedUri, "image/*");
			intentCrop.putExtra("crop", "true");
			// An aspect of 400 to 400 is 1:1, giving a square crop with a 400 by 400 pixel output.
			intentCrop.putExtra("aspectX", 400);
			intentCrop.putExtra("aspectY", 400);
			intentCrop.putExtra("outputX", 400);
			intentCrop.putExtra("outputY", 400);
			intentCrop.putExtra("scale", true);
			intentCrop.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
			intentCrop.putExtra("return-data", DeviceUtils.isLenovoDevice());
	        intentCrop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intentCrop.putExtra("noFaceDetection", true); // no face detection
	        startActivityForResult(intentCrop, cropRequest);

		}else if(photoPickRequest == PHOTO_PICK_RESULT) {
			//相册回调:调用裁剪图像
			logger.debug(tag, "onActivityResult 相册返回" + data);
			photoPickRequest = -1;
			cameraRequest = -1;
			cropRequest = CROP_RESULT;
			if (data == null) {
				return;
			}
			// The Uri the gallery returns becomes pickedUri and the crop input.
			Uri uri = data.getData();
			logger.debug(tag, "onActivityResult 相册返回1" + uri);
			pickedUri = uri;

			cropUri = Uri.fromFile(createTempFile());
			Intent intentCrop = new Intent("com.android.camera.action.CROP");
			intentCrop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intentCrop.setDataAndType(pickedUri, "image/*");
			intentCrop.putExtra("crop", "true");
			intentCrop.putExtra("aspectX", 400);
			intentCrop.putExtra("aspectY", 400);
			intentCrop.putExtra("outputX", 400);
			intentCrop.putExtra("outputY", 400);
			intentCrop.putExtra("scale", true);
			intentCrop.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
			intentCrop.putExtra("return-data", DeviceUtils.isLenovoDevice());
	        intentCrop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intentCrop.putExtra("noFaceDetection", true); // no face detection
	        startActivityForResult(intentCrop, cropRequest);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onButtonClick(View v) {
		final int id = v.getId();
		// A tap on the head hides the keyboard and opens the photo popup over the head view.
		if(id == R.id.iv_head){
			//点击头像图标
			InputMethodManager imm = (InputMethodManager)   getSystemService(Context.INPUT_METHOD_SERVICE);

			if(imm != null){
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
			}
			showPopup(headImageView);
		}else if(id == R.id.btn_add){
			//点击添加或者保存按钮
			String name = nameEdit.getText().toString().trim();
			// Separators added by the mask are removed so they do not fail the digit check.
			String number = MaskedTextWatcher.stripSeparators(phoneEdit.getText().toString().trim());
			if(TextUtils.isEmpty(name)){
				showToast(R.string.hint_please_input_name);
				return;
			}
			if(TextUtils.isEmpty(number)){
				showToast(R.string.hint_please_input_phone);
				return;
			}else if(!number.matches("[0-9]{3,}")){
				showToast(R.string.tips_invaild_telephone_num);
				return;
			}
			// Any head file stored for this slot is deleted before the upload.
			String path = headDir+(isEdit?position:-1)+headFileSuffix;
			File file = new File(path);
			if(file.exists() && file.length() > 0){
				FileUtils.deleteFile(path);
			}
			// When the slot already holds an icon of two or more characters and no new photo
			// exists (null or at most two characters), the old icon is kept.
			if(iconStrs[position] != null && iconStrs[position].trim().length() >= 2){
				if(compressedBase64 == null || compressedBase64.trim().length() <=2){
					//没有新头像
					compressedBase64 = iconStrs[position];
				}
			}
			// Null becomes "" so the array and the JSON always carry a string.
			if(compressedBase64 == null){
				compressedBase64 = "";
			}
			iconStrs[position] = compressedBase64;
			nameStrs[position] = name;
			numberStrs[position] = number;
			saveContact();
		}
	}

	/**
	 * The cropper is built once, with results capped at 1000 by 800 and the aspect ratio kept.
	 */
	private void initImageCropper() {
		if(imageCropper == null){
			CompressConfig cc = new CompressConfig.Builder()
					.maxWidth(1000)
					.maxHeight(800)
					.keepAspect(true)
					.build();
			imageCropper = new ImageCropper(this, cc);
		}
	}

	/**
	 * Compresses to JPEG at quality 100 and encodes with Base64.DEFAULT, which breaks lines.
	 * Returns null for a null bitmap or on IOException.
	 */
	private  String encodeBitmapToBase64(Bitmap bitmap){
		if(bitmap != null){
			ByteArrayOutputStream out = null;
			try {
				out = new ByteArrayOutputStream();
			    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
				// written bytes.
				out.flush();
				out.close();
				return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
		    } catch (IOException e) {
		        e.printStackTrace();
		    } finally {
				if(out != null){
					try {
						out.flush();
						out.close();
					}catch (IOException e){
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}
	//2.通过BitmapFactory.Options创建合适宽高的Bitmap对象
	private Bitmap decodeSampledBitmap(String fileName) {
		//设置只上解码部分不分配内存，仅仅是返回图片宽高
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first pass reads only the bounds into outWidth and outHeight and allocates no
		// pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, opt);
		//计算缩放值
		opt.inSampleSize = calculateInSampleSize(opt, 480, 800);
		opt.inJustDecodeBounds = false;
		//再解析文件，真正读入内存
		return BitmapFactory.decodeFile(fileName, opt);
	}
	//1.计算合适的BitmapFactory.Options缩放值 inSampleSize
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		//源图宽高
		int height = options.outHeight;
		int width = options.outWidth;
		// Example: a 1000 by 2000 image gives 2000/800 = 2 and 1000/480 = 2, so 2; a 400 by 400
		// image fits and stays 1.
		int inSample = 1;
		if (height > reqHeight || width > reqWidth) {
			// Integer division floors before Math.round sees the value. When only one side
			// exceeds, the other ratio is 0: a 500 by 300 image gives 0, which BitmapFactory
			// treats as 1.
			int hw = Math.round(height / reqHeight);
			int ww = Math.round(width / reqWidth);
			inSample = Math.min(hw, ww);
		}
		return inSample;
	}
	/**
	 * Distinct values that mark the photo steps stored in the request fields.
	 */
	private static final int CAMERA_RESULT = 10001;
	private static final int CROP_RESULT = 10003;
	private static final int PHOTO_PICK_RESULT = 10002;
	private static final int RC_CAMERA = 123;
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// EasyPermissions dispatches to onPermissionsGranted or onPermissionsDenied and reruns
		// methods annotated with @AfterPermissionGranted(RC_CAMERA).
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
		// Only a permanent denial opens the app settings dialog; otherwise nothing happens.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new AppSettingsDialog.Builder(this).build().show();
		}
	}


	/**
	 * After a grant, EasyPermissions calls this method again, so the camera opens without a second
	 * tap.
	 */
	@AfterPermissionGranted(RC_CAMERA)
	public void cameraTask() {
		if (hasCameraPermission()) {
			// The camera writes the full image into this temp file, which later becomes the crop
			// input.
			pickedUri = Uri.fromFile(createTempFile());
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, pickedUri);
			cameraRequest = CAMERA_RESULT;
			photoPickRequest = -1;
			cropRequest = -1;
			startActivityForResult(intent, cameraRequest);
		} else {
			EasyPermissions.requestPermissions(this,
					getString(R.string.rationale_camera),
					RC_CAMERA,
					new String[]{Manifest.permission.CAMERA});
		}
	}

	private boolean hasCameraPermission() {
		return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA);
	}
}
