/*
 * Drives a real-name verification form that collects a name, an ID number, an Alipay account and
 * cropped front and back ID card photos. On open, a background DownTask reads the account's
 * authstatus from the server and, for statuses 2 or 3, downloads the stored card images and locks
 * or pre-fills the form. Each photo comes from the gallery or camera, passes through the system
 * crop screen, is written to mCurrentPhotoFile and uploaded at once. The upload's returned info is
 * kept in objAll, so photos must be uploaded before confirming for their keys to be sent.
 * Confirming posts objAll with the text fields to extrainfo, then calls tocertifact.
 */
package com.example.busdock;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.ioc.AbIocView;
import com.example.busdock.application.MyApplication;
import com.example.busdock.util.InitTitleBar;
import com.example.busdock.util.Log2;
import com.example.http.util.HttpClientUtil;
import com.example.http.util.HttpGetDataUtil;
import com.example.http.util.HttpUtil;
import com.example.http.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameActivity extends AbActivity {
	
	@AbIocView(id = R.id.edit_realname)
	EditText edit_realname;
	
	@AbIocView(id = R.id.edit_identity)
	EditText edit_identity;
	
	@AbIocView(id = R.id.edit_alipay)
	EditText edit_alipay;
	
	//保存身份证正反面路径
	private String idCardPath1;
	/**
	 * Server-relative paths of the stored front and back images, filled by DownTask after
	 * translate and appended to URL to download them.
	 */
	private String idCardPath2;
	
	/**
	 * Request codes used only to route results in onActivityResult; their values are just distinct
	 * keys.
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 3021;//相册
	public static final int CAMERA_CROP_DATA = 3022;//裁剪
	public static final int CAMERA_WITH_DATA = 3023;//照相机
	/**
	 * Which card slot the pending photo belongs to: 1 front, 2 back; set in btnClick before getPic
	 * and read when the crop result arrives.
	 */
	private int position = 1;
	/**
	 * Stays null when no image directory is available; new File(null parent, name) then behaves
	 * like new File(name).
	 */
	private File PHOTO_DIR = null;
	/**
	 * Target of camera output and of the cropped bitmap; replaced by initPic for every new pick.
	 */
	private File mCurrentPhotoFile;
	private String mFileName;
	//图片的具体路径
	private File file1;
	private File file2;
	
	@AbIocView(id = R.id.identity_image1,click = "btnClick")
	ImageView identity_image1;
	
	@AbIocView(id = R.id.identity_image2,click = "btnClick")
	ImageView identity_image2;
	
	//确定按钮
	@AbIocView(id = R.id.btn_ok,click = "btnClick")
	Button btn_ok;
	
	//取消按钮
	@AbIocView(id = R.id.btn_cancel,click = "btnClick")
	Button btn_cancel;
	
	private View mAvatarView = null;
	/**
	 * Last account-info response, written by getLicenceCheckState and read by DownTask for image
	 * paths and by onPostExecute for status 3.
	 */
	public JSONObject obj = null;
	/**
	 * Base address; every endpoint is built by appending a path to it, so it must be set before
	 * any request.
	 */
	public String URL = null;
	
	/**
	 * 负责显示一个进行中的对话框
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	
	SharedPreferences preferences;
	
	SharedPreferences.Editor editor;
	//身份证正反面图片
	Bitmap bitmap1;
	Bitmap bitmap2;
	private View mView;
	/**
	 * Request body built up across calls: PostFile adds idcardfront and idcardback, request adds
	 * the text fields.
	 */
	private JSONObject objAll;
	private MyApplication mApplication;

	private Log2 log2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		new HttpUtil();
		// Assigned before the task starts and before the status check, both of which build URLs
		// from it.
		URL = "https://www.busdock.example";
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.realname);
        InitTitleBar.setTitleBar(RealNameActivity.this, "实名认证", 20, R.drawable.back_n_2, -1);
       
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        objAll = new JSONObject();
        // The "abc" argument is ignored by doInBackground; onPreExecute shows the loading dialog
        // that onPostExecute closes.
        DownTask task = new DownTask() ;
        task.execute("abc");
        initPhotoDir();
		mApplication = (MyApplication) getApplication();
		// Runs a second account query on the UI thread alongside DownTask's, and also overwrites
		// obj.
		mApplication.setLicenceCheckState(getLicenceCheckState());
    }
	//将\进行转换
	public String translate(String string) {
		// Turns server paths with backslashes into URL form, e.g. "img\a.jpg" becomes "img/a.jpg".
		return string.replace('\\', '/');
	}
	/**
	 * Returns -1 when offline, when the response is null or when authstatus is missing or not an
	 * Integer (the cast throws and is caught), -2 when no acntid is stored, else the server's
	 * value.
	 */
	public int getLicenceCheckState() {
		// 定义个变量，存放身份证审核状态
		// 获取实名认证信息
		int authstatus = -1;
		int acntid = 0;
		if (!HttpGetDataUtil.isConnectivity(RealNameActivity.this)) {
			AbToastUtil.showToast(RealNameActivity.this, "网络没连接");
		} else {
			// 从本地存储中读取acntid
			preferences = getSharedPreferences("myShare", Context.MODE_PRIVATE);
			editor = preferences.edit();
			// -1 is the default that marks a missing account id.
			acntid = preferences.getInt("acntid", -1);

			if (acntid == -1) {
				AbToastUtil.showToast(RealNameActivity.this, "获取我的资料失败");
				authstatus = -2;
			} else {
				String url = URL + "/account/info?acntid=" + acntid;
				// 从服务器获取资料
				obj = HttpClientUtil.get(url);
				Log2.e(RealNameActivity.this, "获得帐号信息：" + obj);
				if (null != obj) {
					try {
						authstatus = (Integer) obj.get("authstatus");		
					} catch (Exception e1) {
						AbToastUtil.showToast(RealNameActivity.this, "获取我的信息失败1");
					}
				} else {
					AbToastUtil.showToast(RealNameActivity.this, "服务器断开连接");
				}
			}
		}
		// 通知异步任务，返回结果authstatus
		return authstatus;
	}

    /**
     * Scales width by 3.2 and height by 3.5 with filtering, so a 200x200 bitmap becomes 640x700.
     */
    private static Bitmap big(Bitmap bitmap) {   
        Matrix matrix = new Matrix();   
        matrix.postScale(3.2f,3.5f); //长和宽放大缩小的比例  
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);   
        return resizeBmp;   
    }   
    
    //初始化文件夹
	public void initPhotoDir() {
		// An empty result leaves PHOTO_DIR null after the toast.
		String photo_dir = AbFileUtil.getImageDownloadDir(RealNameActivity.this);
		if(AbStrUtil.isEmpty(photo_dir)){
			AbToastUtil.showToast(RealNameActivity.this, "存储卡不存在");
		}
		else{
			PHOTO_DIR = new File(photo_dir);
		}
	}
	
    /**
     * Checks run in order (name, Alipay, ID length, both photos) and the first failure toasts and
     * returns false; the ImageView parameters shadow the fields.
     */
    public boolean checkAll(String realname, String identity, String alipay, ImageView identity_image1, ImageView identity_image2){
    	boolean flag = false;
    	if(realname.length() == 0){
			AbToastUtil.showToast(RealNameActivity.this, "姓名不能为空");
			return flag;
		}
		else if(alipay.length() == 0){
			AbToastUtil.showToast(RealNameActivity.this, "支付宝帐号不能为空");
			return flag;
		}
		else{
			//身份证号码为18或15位
			int count = identity.length();
			// Only the length is checked: 17 characters fail, any 15 or 18 characters pass.
			if(count != 15 && count != 18){
				AbToastUtil.showToast(RealNameActivity.this, "身份证号格式有误");
				return flag;
			}
			// Only checks that each view holds a drawable, not that its upload succeeded or that
			// objAll has its key.
			if (identity_image1.getDrawable() != null && identity_image2.getDrawable() != null) {
			}
			else{
				AbToastUtil.showToast(RealNameActivity.this, "身份证照片不能为空");
				return flag;
		    }
			flag = true;
		}
    	return flag;
    }
    
    /**
     * 点击事件
     * @param v
     */
    public void btnClick(View v) throws IOException, JSONException{
        switch (v.getId()) {
        case R.id.btn_ok:
        	request();
        	break;
        case R.id.btn_cancel:
        	finish();
        	break;
        case R.id.identity_image1:
        	position = 1;
        	getPic();
        	break;
        case R.id.identity_image2:
        	position = 2;
        	getPic();
        	break;
        default:
        	break;
        }
	}
    /** 
     * 选择照片
     */
	public void getPic(){
		//自定义对话框
		mAvatarView = mInflater.inflate(R.layout.choose_avatar, null);
		Button albumButton = (Button) mAvatarView.findViewById(R.id.choose_album);
    	Button camButton = (Button) mAvatarView.findViewById(R.id.choose_cam);
    	Button cancelButton = (Button)mAvatarView.findViewById(R.id.choose_cancel);
    	
    	albumButton.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 // 从相册中去获取  
                 try{
                 	AbDialogUtil.removeDialog(RealNameActivity.this);
                 	// The gallery path also needs mCurrentPhotoFile, because the crop result is
                 	// written there.
                 	initPic();
                 	Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                    intent.setType("image/*"); 
                    startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                 }
                 catch(android.content.ActivityNotFoundException e){
                 	AbToastUtil.showToast(RealNameActivity.this, "没有找到照片");
                 }
             }
         });
    	camButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AbDialogUtil.removeDialog(RealNameActivity.this);
                // The camera path first checks that external storage is mounted.
                doPickPhotoAction();
            }
        });
    	cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AbDialogUtil.removeDialog(RealNameActivity.this);
            }
        });
    	AbDialogUtil.showDialog(mAvatarView, Gravity.BOTTOM);
		
	}
	
	/**
	 * 选择图片操作
	 */
	private void doPickPhotoAction(){
		//判断是否有存储卡
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto(); 
		} else {
			AbToastUtil.showToast(RealNameActivity.this, "没有可用的存储卡");		
		}	
    }
	
	/**
	 * 用户点击了从照相机获取
	 */
	
	protected void doTakePhoto() {
		try {  
			//保存在本地
			initPic();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);  
            // The camera writes the full photo into mCurrentPhotoFile, so CAMERA_WITH_DATA reads
            // that file instead of the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));  
            startActivityForResult(intent, CAMERA_WITH_DATA);  
        } catch (Exception e) {  
        	AbToastUtil.showToast(RealNameActivity.this, "未找到系统相机程序");	
        }  
    }
	/** 
     * 指定路径
     */
	public void initPic(){
    	 // A millisecond timestamp name gives each pick its own file.
    	 mFileName = System.currentTimeMillis()+".jpg";
    	 mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
    }
	/**
	 * 用来接收裁剪的数据
	 */
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        // Gallery and camera results both go to crop; only the crop result writes, uploads and
        // shows the bitmap.
        switch (requestCode) {  
        //相册
        case PHOTO_PICKED_WITH_DATA:  
            // A cancelled gallery pick returns null data and is ignored; resultCode is not checked
            // here.
            if (data != null) {  
                Uri uri = data.getData();  
                crop(uri);//根据路径进行 裁减
            }  
            break;  
        case CAMERA_CROP_DATA:  
            if (data != null) {  
                // The bitmap comes inline because crop sets return-data to true.
                Bitmap bitmap = data.getParcelableExtra("data");  
                if (bitmap != null)
                {  
                	switch (position) {
                    case 1:
                    	// The cropped bitmap replaces the file's content, is uploaded
                    	// synchronously, then shown in the front slot.
                    	file1 =  ImageUtil.bitmap2File(bitmap, mCurrentPhotoFile);
                    	PostFile(file1,"idcardfront");
                    	identity_image1.setImageBitmap(bitmap);
                    	break;
                    case 2:
						file2 = ImageUtil.bitmap2File(bitmap, mCurrentPhotoFile);
						PostFile(file2, "idcardback");
						identity_image2.setImageBitmap(bitmap);
						break;
					default:
						break;
					}
                }  
            }  
            break;  
        case CAMERA_WITH_DATA:  //照相机,就是从照相机中抠出一张小图
            // Only a successful capture is cropped; a cancel leaves the slot unchanged.
            if (resultCode == RESULT_OK)
                crop(Uri.fromFile(mCurrentPhotoFile));
            break;  
        default:  
            break;  
        }  
    }  
    
    
    /**
     * Asks the system crop activity for a 1:1 selection scaled to 200x200 and returned in the
     * result intent.
     */
    private void crop(Uri uri) {  
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        intent.putExtra("outputX", 200);  
        intent.putExtra("outputY", 200);  
        intent.putExtra("outputFormat","JPEG");  
        intent.putExtra("noFaceDetection", true); // no face detection  
        intent.putExtra("return-data", true);  
        startActivityForResult(intent, CAMERA_CROP_DATA);
    }  
    
    
	/**
	 * 点击确定按钮后做的
	 */
	public void request(){
		// Validation uses trimmed text; nothing is sent when it fails.
		if(checkAll(edit_realname.getText().toString().trim(), edit_identity.getText().toString().trim(), edit_alipay.getText().toString().trim(), identity_image1, identity_image2)){
			String url = URL+"/account/extrainfo?tocertifact=1";
		try{
		//保存在服务器
		{
			objAll.put("legalperson", edit_realname.getText().toString().trim());
			objAll.put("idcard", edit_identity.getText().toString().trim());
			objAll.put("alipayacnt", edit_alipay.getText().toString().trim());
			// objAll includes the image keys only if their uploads succeeded earlier.
			final JSONObject obj_result = HttpClientUtil.post(url, objAll,RealNameActivity.this);
			if (null != obj_result) {
				// 解析返回的json数据
				if (obj_result.getInt("status") == 0) {
					AbToastUtil.showToast(RealNameActivity.this,
							 obj_result.getString("info"));
					Log2.e(RealNameActivity.this, "实名认证保存成功");
					// 提交认证申请
					JSONObject objAll2 = new JSONObject();
					String url2 = URL+"/account/tocertifact";
					final JSONObject obj_result2 = HttpClientUtil.post(url2, objAll2,RealNameActivity.this);
					if (null != obj_result2) {
						// 解析返回的json数据
						if (obj_result2.getInt("status") == 0) {
							AbToastUtil.showToast(RealNameActivity.this,
									 obj_result2.getString("info"));
							Log2.e(RealNameActivity.this, "实名认证提交成功");
							// Disabling the button after both calls succeed stops a second
							// submission.
							btn_ok.setEnabled(false);
							btn_ok.setText("已提交");
							btn_ok.setAlpha((float) 0.5);
						}
					}else{
						AbToastUtil.showToast(RealNameActivity.this, "服务器断开连接");
					}
				}
				else{
					AbToastUtil.showToast(RealNameActivity.this, obj_result.getString("info"));
				}
			}
			else{
				AbToastUtil.showToast(RealNameActivity.this, "服务器出错");
			}
		  }
		}
		catch(Exception e){
			// Any exception, such as a missing status or info key, ends in this single message.
			AbToastUtil.showToast(RealNameActivity.this, "实名认证保存失败");
		}
	 }
	}	
    
	//上传图片
	public void PostFile(File picfile,String url_type) {
    	// When offline nothing is uploaded and objAll keeps its previous image key.
    	if (!HttpGetDataUtil.isConnectivity(RealNameActivity.this)) {
			AbToastUtil.showToast(RealNameActivity.this, "网络没连接");
		}
    	else{
		JSONObject obj_file;
		try {
			String url = URL+"/file/uploadimg";
			String file = picfile.getCanonicalPath();
			obj_file = HttpClientUtil.uploadFile(url, file,RealNameActivity.this);
			if(null != obj_file) {
				// 解析返回的json数据
				if (obj_file.getInt("status") == 0) {	
					Log2.e(RealNameActivity.this,"上传图片"+obj_file.toString());
					// The server's info is stored as the image reference under idcardfront or
					// idcardback; a later upload for the same slot replaces it.
					objAll.put(url_type, obj_file.getString("info"));
					AbToastUtil.showToast(RealNameActivity.this, "图片添加成功");				
				}
				else{
					AbToastUtil.showToast(RealNameActivity.this, "图片添加失败");
				}
			}
			else{
				AbToastUtil.showToast(RealNameActivity.this, "图片添加失败");
			}
		} catch (JSONException e) {
			Log2.e(RealNameActivity.this,"jsonexception");	
		} catch (IOException e) {
			Log2.e(RealNameActivity.this,"ioexception");
		}
		
    	}
	}

    /**
     * AsyncTask flow: onPreExecute shows the dialog, doInBackground fetches the status and images,
     * onPostExecute updates the form on the UI thread.
     */
    class DownTask extends AsyncTask<String, Integer, Integer>{  
        public DownTask(){            
        }  
  
        @Override  
        public Integer doInBackground(String... x) {  
        	// Also writes obj, shared with the call from onCreate; whichever finishes last leaves
        	// its response there.
        	int authstatus = getLicenceCheckState();
        	//审核中或已认证
			if (authstatus == 2 || authstatus == 3) {
					try {
					idCardPath1 = translate(obj.getString("idcardfront"));
					idCardPath2 = translate(obj.getString("idcardback"));
					// A path such as "/img/a.jpg" becomes URL + "/img/a.jpg".
					URL url_image1 = new URL(URL+idCardPath1);
					URL url_image2 = new URL(URL+idCardPath2);
					InputStream is;
					is = url_image1.openStream();
					// decodeStream returns null for undecodable data, and setImageBitmap(null)
					// later clears the view.
					bitmap1 = BitmapFactory.decodeStream(is);
					is.close();
					is = url_image2.openStream();
					bitmap2 = BitmapFactory.decodeStream(is);
					is.close();
				} catch (JSONException | IOException e) {
					e.printStackTrace();
				}
			}
			// 返回认证结果。
			return authstatus ;
        }  
        
        @Override  
        protected void onPostExecute(Integer result) {
        	// The dialog is closed here for every status except 3, whose branch closes it in both
        	// its try and its catch.
        	if(result != 3)
            mDialogFragment.loadFinish();	
        	switch (result) {
			// -2 (no stored account id) and -1 (query failed) show the same message.
			case -2:
				AbToastUtil.showToast(RealNameActivity.this, "获取证件审核状态失败");
				break;
			case -1:
				AbToastUtil.showToast(RealNameActivity.this, "获取证件审核状态失败");
				break;
			case 0:
				//停用
				AbToastUtil.showToast(RealNameActivity.this, "已停用");
				break;
			case 1:
				//未认证
				AbToastUtil.showToast(RealNameActivity.this, "未认证");
				break;
			// Status 2 shows the submitted images and locks every input and the button.
			case 2:
				//待认证
				AbToastUtil.showToast(RealNameActivity.this, "审核中");
				identity_image1.setImageBitmap(bitmap1);
				identity_image2.setImageBitmap(bitmap2);
				//不能编辑
				edit_realname.setEnabled(false);
				edit_identity.setEnabled(false);
				edit_alipay.setEnabled(false);
				identity_image1.setEnabled(false);
				identity_image2.setEnabled(false);
				btn_ok.setEnabled(false);
				btn_ok.setText("已提交");
				btn_ok.setAlpha((float) 0.5);
				break;
			// Status 3 fills the fields from obj and leaves them editable.
			case 3:
				//已认证
				AbToastUtil.showToast(RealNameActivity.this, "已认证");
		    	try {
		    		edit_realname.setText(obj.getString("legalperson"));
		    	    edit_identity.setText(obj.getString("idcard"));
		    	    edit_alipay.setText(obj.getString("alipayacnt"));
		    	    identity_image1.setImageBitmap(bitmap1);
					identity_image2.setImageBitmap(bitmap2);
					//能编辑
					edit_realname.setEnabled(true);
					edit_identity.setEnabled(true);
					edit_alipay.setEnabled(true);
					identity_image1.setEnabled(true);
					identity_image2.setEnabled(true);
					btn_ok.setEnabled(true);
					btn_ok.setText("已确认");
					mDialogFragment.loadFinish();
		    	}catch(Exception e){
		    		Log2.e(RealNameActivity.this, "出错："+e.getMessage());
		    		mDialogFragment.loadFinish();
		    	}
				break;
			default:
				break;
			}
			
			
       }
        @Override
        protected void onPreExecute() {
        	// Kept so onPostExecute can close the dialog.
        	mDialogFragment = AbDialogUtil.showLoadDialog(RealNameActivity.this, R.drawable.ic_load, "查询中,请等一小会");
    
        }  
    }  
	
    
    
	/**
	 * Only delegates to the superclass; no layout is rebuilt here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
