/*
 * Lets a shop owner add a new product or edit an existing one, then send it to the server.
 * onCreate reads the user ID from app preferences and proID, shopID and type from the intent; when
 * type is not 1 it also fetches the product to fill in the form. Every server call runs on a new
 * background thread, which puts the raw reply under "jsonMsg" in a Message tagged with a MsgWhat
 * code and posts it to the handler hd; hd parses the reply and updates views on the main thread.
 * The chosen category ID, percentage and participation time live in the TextViews proType, proBiLi
 * and participateTime, which uploadPro reads back. The picture comes from the camera or gallery,
 * is cropped, and is kept as a Base64 JPEG string in imageBase64Str. The popup windows send their
 * button clicks back to this activity's onClick.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.Accesspath;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.PhotoUtil;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.downloadutil.DownLoadImage;
import com.zalvonix.chunan.entity.TypeItem;
import com.zalvonix.chunan.popupwindow.SelectProBiLiPopUpWindow;
import com.zalvonix.chunan.popupwindow.SelectProTypePopUpWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传商品或修改商品
 */
public class UploadProActivity extends Activity implements View.OnClickListener{
	/**
	 * Loading dialog created by submitUploadPro and modifyUploadPro; hd dismisses it when the
	 * UPLOAD_PRODUCE or MODIFY_PRODUCE reply arrives.
	 */
	private Dialog dialog;					//对话框
	private Intent intent;
	private MyApplication myApp;	
	/**
	 * Created only when chooseProType is clicked and typeList is non-empty; the cancle and confirm
	 * cases use it, so those clicks are only expected once it exists.
	 */
	private SelectProTypePopUpWindow menuWindow;//弹出窗口  
	/**
	 * One field serves both popups: mode 1 picks the percentage and mode 2 picks the participation
	 * time. Each click replaces it, so okBL, okTime and quit always act on the most recently
	 * opened popup.
	 */
	private SelectProBiLiPopUpWindow bl_time_Window;//弹出窗口  
	/**
	 * Null until the VIEW_PRO_TYPE reply arrives; hd rebuilds it from scratch on each reply.
	 */
	private ArrayList<TypeItem> typeList;	//类型集合
	//后台服务器需要参数
	private String userID = "";				
	private String shopID = "";
	/**
	 * Identifies the product when editing; a new product gets a random UUID instead.
	 */
	private String proID = "";
	//传过来的参数
	private int type;
	//控件
	private ImageView back,submit,proImage;
	private TextView proType,proBiLi,participateTime;	//此三个参数绑定了类型ID，参与比例，参与时间
	public static Button chooseProType,chooseProBiLi,chooseParticipateTime;//打开选项窗口控件
	private Button paizhao,xiangce;
	private EditText proName,pro_lowPrice,pro_highPrice,proTiCheng,proContent,proPropaganda;//输入框
	private CheckBox checked;
	
	/**
	 * Empty until a crop result is encoded. When adding, an empty value blocks submission; when
	 * editing, it means the proImage key is not sent.
	 */
	private String imageBase64Str = "";
	private File tempFile;//保存图片文件
	private File photo_dir = Accesspath.PHOTO_DIR;
	/**
	 * temppath and tempuri are set by takePhoto; tempuri must still be set when the camera result
	 * comes back, because that result starts the crop from it.
	 */
	private String temppath;//拍照返回地址
	private Uri tempuri;   //拍照返回地址   
	
    @Override
    protected void onCreate(Bundle savedInstanceState){  
        super.onCreate(savedInstanceState);    
        // Must come before setContentView, or the framework rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);    		
        // Registers this activity with ManageActivity; its pop(getClass()) is how the back button,
        // the back key and a successful save leave this screen.
        ManageActivity.push(this);
        
        intent = getIntent();
        myApp = MyApplication.getInstance();
        userID = myApp.getPrePoint("userID");
        proID = intent.getStringExtra("proID");
        shopID = intent.getStringExtra("shopID");
        type = intent.getIntExtra("type",0);
        // The layout must be set before init, because init resolves every view with findViewById.
        setContentView(R.layout.activity_upload_pro);
        init();       
        // Editing runs checkPro alongside the category request from init. Neither reply can reach
        // hd before onCreate returns, because both are handled on this same main thread.
        if(type != 1){
        	checkPro(proID);       	
        }
    }
 
    //界面控件初始化
    private void init(){
    	// Starts the background category request; its reply fills typeList later.
    	viewProType();	//商品类别
    	//控件初始化
        back = (ImageView) findViewById(R.id.back);
        submit = (ImageView) findViewById(R.id.submit);
        proImage =(ImageView) findViewById(R.id.proImage);
        paizhao = (Button) findViewById(R.id.paizhao);
        xiangce = (Button) findViewById(R.id.xiangce);
        chooseProType = (Button)findViewById(R.id.chooseProType);
        chooseProBiLi = (Button)findViewById(R.id.chooseProBiLi);
        chooseParticipateTime = (Button)findViewById(R.id.chooseParticipateTime);
        proName = (EditText)findViewById(R.id.proName);
        pro_lowPrice = (EditText)findViewById(R.id.pro_lowPrice);
        pro_highPrice = (EditText)findViewById(R.id.pro_highPrice);
        proTiCheng = (EditText)findViewById(R.id.proTiCheng);
        proContent = (EditText)findViewById(R.id.proContent);
        proPropaganda = (EditText)findViewById(R.id.proPropaganda);
        proType = (TextView) findViewById(R.id.proType);
        proBiLi = (TextView) findViewById(R.id.proBiLi);
        participateTime = (TextView) findViewById(R.id.participateTime);
        checked = (CheckBox) findViewById(R.id.checked);
      //为弹出窗口实现监听类
        // 拍照上传
        paizhao.setOnClickListener(this);
        xiangce.setOnClickListener(this);
        //选择类别
        chooseProType.setOnClickListener(this);
        //选择参与比例和参与时间
        chooseProBiLi.setOnClickListener(this);
        chooseParticipateTime.setOnClickListener(this);
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    /**
	  * 点击事件
	  * */
	@Override
	public void onClick(View v) {
		// The remaining IDs (quit, okBL, okTime, cancle, confirm) are buttons in the popup windows
		// built below, which are given this activity when constructed.
		switch(v.getId()){
			case R.id.quit:
				bl_time_Window.dismiss();//点击取消
				break;
			case R.id.back:
				ManageActivity.pop(getClass());
				break;
			case R.id.submit:
				//上传商品
				uploadPro(type);
				break;
			case R.id.paizhao:
				takePhoto();
				break;
			case R.id.xiangce:
				// Opens the gallery for images only; the chosen URI comes back in onActivityResult
				// under PHOTO_PICKED_WITH_DATA and is then cropped.
				Intent local = new Intent(Intent.ACTION_PICK, null);   
		        local.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");   
		        startActivityForResult(local, MsgWhat.PHOTO_PICKED_WITH_DATA);   
			    break;
			case R.id.chooseProType:
				// Before the category reply arrives, or if it held no categories, this click does
				// nothing.
				if(typeList != null && typeList.size() > 0){
					// 实例化SelectProTypePopUpWindow  
	                menuWindow = new SelectProTypePopUpWindow(UploadProActivity.this,UploadProActivity.this,typeList);  
	                // 显示窗口  
	                menuWindow.showAtLocation((View) UploadProActivity.this.findViewById(R.id.main),
	                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置  
				}			
				break;
			case R.id.chooseProBiLi:
				// 实例化SelectProBiLiPopUpWindow  
                bl_time_Window = new SelectProBiLiPopUpWindow(UploadProActivity.this,UploadProActivity.this,1);  
                // 显示窗口  
                bl_time_Window.showAtLocation((View) UploadProActivity.this.findViewById(R.id.main),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置  
				break;
			case R.id.chooseParticipateTime:
				// 实例化SelectProBiLiPopUpWindow  
                bl_time_Window = new SelectProBiLiPopUpWindow(UploadProActivity.this,UploadProActivity.this,2);  
                // 显示窗口  
                bl_time_Window.showAtLocation((View) UploadProActivity.this.findViewById(R.id.main),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置  
				break;
			case R.id.okBL:
				// An empty choice keeps the previous value. A non-empty one goes to the button for
				// display and to proBiLi, which is what uploadPro submits.
				if(!"".equals(bl_time_Window.getBiLi())){
					chooseProBiLi.setText(bl_time_Window.getBiLi());
					proBiLi.setText(bl_time_Window.getBiLi());
				}				
				bl_time_Window.dismiss();//点击确定
				break;
			case R.id.okTime:
				// Same rule as the percentage: the button shows the chosen time and
				// participateTime holds the value that is submitted.
				if(!"".equals(bl_time_Window.getTime())){
					chooseParticipateTime.setText(bl_time_Window.getTime());
					participateTime.setText(bl_time_Window.getTime());
				}	
				bl_time_Window.dismiss();//点击确定
				break;
			case R.id.cancle:  
				menuWindow.dismiss();  
				break;
			case R.id.confirm:  
				if(!"".equals(menuWindow.getTypeStr())){
					// proType receives the category ID and the button shows its name; uploadPro
					// validates and sends only the ID.
					proType.setText(menuWindow.getTypeID());
					chooseProType.setText(menuWindow.getTypeStr());
				}				
				menuWindow.dismiss();  
				break;
			default:
				break;
		}      
	}
	
	/**
	  * 上传和修改商品
	  * @param type   操作类别（1：新增商品 其他：修改商品）
	  * */
	private void uploadPro(int type){
		String name = proName.getText().toString();//商品名称
		String proLowPrice = pro_lowPrice.getText().toString();//市场最低价
		String proHighPrice = pro_highPrice.getText().toString();//市场最高价
		String ticheng = proTiCheng.getText().toString();//提成
		String content = proContent.getText().toString();//内容描述
		String propaganda = proPropaganda.getText().toString();//商家说明
		// Comparison flag sent as the string "1" or "0".
		String duibi_check;
		if(checked.isChecked()){
			duibi_check = "1";
		}else{
			duibi_check = "0";
		}
		String typeID = proType.getText().toString();//类别ID
		String proPercentage = proBiLi.getText().toString();//参与比例
		String participateDate = participateTime.getText().toString();//参与时间
		// Percentage and participation time are optional here. A lone "." is rejected before
		// parsing because Double.parseDouble(".") throws NumberFormatException.
		if("".equals(name)||"".equals(proLowPrice)||"".equals(proHighPrice)||"".equals(ticheng)||"".equals(content)||"".equals(propaganda)||"".equals(typeID)||".".equals(proLowPrice)||".".equals(proHighPrice)){
			myApp.showLongToast("信息未完善！");
		}else if(Double.parseDouble(proLowPrice)>=Double.parseDouble(proHighPrice)){
			myApp.showLongToast("最高价不能低于或等于最低价");
		}else if(type!=1 && "".equals(imageBase64Str)){
			modifyUploadPro(proID,name,imageBase64Str,proHighPrice,proLowPrice,ticheng,participateDate,typeID,duibi_check,proPercentage,content,propaganda);
		}else if(type!=1 && !"".equals(imageBase64Str)){
			modifyUploadPro(proID,name,imageBase64Str,proHighPrice,proLowPrice,ticheng,participateDate,typeID,duibi_check,proPercentage,content,propaganda);
		}else if(type == 1 && "".equals(imageBase64Str)){
			myApp.showLongToast("请选择商品图片！");
		}else{
			// The new product's ID is generated on the client, so the proID field is not used when
			// adding.
			String id = UUID.randomUUID().toString();
			submitUploadPro(id,userID,shopID,name,imageBase64Str,proHighPrice,proLowPrice,ticheng,participateDate,typeID,duibi_check,proPercentage,content,propaganda);
		}
	}
	
	/*
     * 商品类别
     */	
	private void viewProType(){
		// The network call must run off the main thread; the reply is handed back through hd under
		// VIEW_PRO_TYPE.
		new Thread(){
            public void run() {
                String jsonStr;
            	String url = "http://203.0.113.10:17777/sioChuNanWeb/viewAllProType.do";
                jsonStr = HttpUtil.httpUtilGet(url);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                Message message = new Message();
                message.setData(b);
                message.what = MsgWhat.VIEW_PRO_TYPE;
                hd.sendMessage(message);
            }
		}.start();
	}
	
	/*
     * 提交商品信息和上传图片，失败则弹出提示信息
     * 
     * @param proID
     *            商品ID
     * @param userID
     *            用户（商家）ID
     * @param shopID
     *            商家ID
     * @param proName
     *            商品名称
     * @param proImage
     *            商品图片（base64转码）
     * @param proHighPrice
     *            市场最高价
     * @param proLowPrice
     *            市场最低额
     * @param proTiCheng
     *            提成比例
     * @param participateDate
     * 		 	参与时间
     * @param typeID
     *            商品所属类别编号
     * @param isDuiBi
     *            是否对比（"1"是，"0"否）
     * @param proPercentage
     *            参与比例
     * @param proContent
     *            内容详情
     * @param proPropaganda
     *            商家说明
     */
    private void submitUploadPro(String proID, String userID, String shopID,String proName,
            String proImage,String proHighPrice,String proLowPrice,String proTiCheng,String participateDate,
            String typeID,String isDuiBi,String proPercentage,String proContent,String proPropaganda) {
    	// The loading dialog is shown before the request starts and is closed by hd whether the
    	// save succeeds or fails.
    	dialog = new SysMessage(this).showLoading("正在上传,请稍后...");
    	// An empty percentage is sent as 0; otherwise "12.5" becomes 12.5f. The percentage is sent
    	// as a number while the prices stay strings.
    	float percentage = 0;
    	if(!"".equals(proPercentage)){
    		percentage = Float.valueOf(proPercentage);
    	}  	
    	
        JSONObject json = new JSONObject();
        try {
        	json.put("proID", proID);
        	json.put("userID", userID);
        	json.put("shopID", shopID);
        	json.put("proName", proName);
        	json.put("proImage", proImage);
        	json.put("proHighPrice", proHighPrice);
        	json.put("proLowPrice", proLowPrice);
        	json.put("proTiCheng", proTiCheng);
        	json.put("participateDate", participateDate);
        	json.put("typeID", typeID);
        	json.put("isDuiBi", isDuiBi);
        	json.put("proPercentage", percentage);
        	json.put("proContent", proContent);
        	json.put("proPropaganda", proPropaganda);
        } catch (JSONException e) {
		    myApp.showLongToast("请求超时！");
        }
        new Thread() {
            public void run() {
                String jsonStr;
            	String url = "http://203.0.113.10:17777/sioChuNanWeb/AddProduce.do";
                // The POST reply is handled by hd under UPLOAD_PRODUCE, which closes the screen on
                // success.
                jsonStr = HttpUtil.httpUtilPost(url, json);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                Message message = new Message();
                message.setData(b);
                message.what = MsgWhat.UPLOAD_PRODUCE;
                hd.sendMessage(message);
            }
        }.start();
    }
    
    /*
     * 提交修改的商品信息，失败则弹出提示信息
     * 
     * @param proID
     *            商品ID
     * @param proName
     *            商品名称
     * @param proImage
     *            商品图片（base64转码，为空则不修改图片）
     * @param proHighPrice
     *            市场最高价
     * @param proLowPrice
     *            市场最低额
     * @param proTiCheng
     *            提成比例
     * @param participateDate
     * 		 	参与时间
     * @param typeID
     *            商品所属类别编号
     * @param isDuiBi
     *            是否对比（"1"是，"0"否）
     * @param proPercentage
     *            参与比例
     * @param proContent
     *            内容详情
     * @param proPropaganda
     *            商家说明
     */
    private void modifyUploadPro(String proID,String proName,
    		String proImage,String proHighPrice,String proLowPrice,String proTiCheng,String participateDate,
    		String typeID,String isDuiBi,String proPercentage,String proContent,String proPropaganda) {
    	// Same flow as submitUploadPro. The edit payload carries no userID or shopID; the product
    	// is identified only by proID.
    	dialog = new SysMessage(this).showLoading("正在上传,请稍后...");
    	float percentage = 0;
    	// Unlike submitUploadPro, a null percentage is also tolerated here and becomes 0.
    	if(proPercentage!=null && !"".equals(proPercentage)){
    		percentage = Float.valueOf(proPercentage);
    	}    	
    	
        JSONObject json = new JSONObject();
        try {
        	json.put("proID", proID);
        	json.put("proName", proName);
        	// When no new picture was cropped, the proImage key is left out of the payload
        	// entirely.
        	if(!"".equals(proImage))
        		json.put("proImage", proImage);
        	json.put("proHighPrice", proHighPrice);
        	json.put("proLowPrice", proLowPrice);
        	json.put("proTiCheng", proTiCheng);
        	json.put("participateDate", participateDate);
        	json.put("typeID", typeID);
        	json.put("isDuiBi", isDuiBi);
        	json.put("proPercentage", percentage);
        	json.put("proContent", proContent);
        	json.put("proPropaganda", proPropaganda);
        } catch (JSONException e) {
		    myApp.showLongToast("请求超时！");
        }
        new Thread() {
            public void run() {
                String jsonStr;
            	String url = "http://203.0.113.10:17777/sioChuNanWeb/EditProduce.do";
                jsonStr = HttpUtil.httpUtilPost(url, json);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                Message message = new Message();
                message.setData(b);
                message.what = MsgWhat.MODIFY_PRODUCE;
                hd.sendMessage(message);
            }
        }.start();
    }
    
    /*
     * 查看商品信息
     * 
     * @param proID
     *            商品ID
     */	
	private void checkPro(String proID){
		// The server expects the key produceID here rather than proID. The CHECKPRO reply fills
		// the form and then starts getImage.
		JSONObject json = new JSONObject();
        try {
        	json.put("produceID", proID);
        } catch (JSONException e) {
		    myApp.showLongToast("请求超时！");
        }
        new Thread() {
            public void run() {
                String jsonStr;
            	String url = "http://203.0.113.10:17777/sioChuNanWeb/ViewProduce.do";
                jsonStr = HttpUtil.httpUtilPost(url, json);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                Message message = new Message();
                message.setData(b);
                message.what = MsgWhat.CHECKPRO;
                hd.sendMessage(message);
            }
        }.start();
	}
	
	/*
     * 获取商品图片
     * 
     * @param imageID
     *            商品图片编号（用来获取图片的ID）
     */
    private void getImage(final String imageID) {
        new Thread() {
            public void run() {
                String jsonStr;
                // The image ID is appended to the query string as-is, and the high-resolution
                // variant is requested.
                String url = "http://203.0.113.10:17777/sioChuNanWeb/getPicture.do" + "?pictureId=" + imageID + "&picType=high";
                jsonStr = HttpUtil.httpUtilGet(url);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                b.putString("id",imageID);
                Message message = new Message();
                message.setData(b);
                message.what = MsgWhat.GETPIC;
                hd.sendMessage(message);
            }
        }.start();
    }
	    
    /**
     * 拍照获取图片
     * 照片保存在photo_dir目录下，拍照返回后进行裁剪
     */
    private void takePhoto() {
        // 调用相机
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
    	// The directory is created on demand so the camera has somewhere to write its output.
    	if(!photo_dir.exists()){
    		photo_dir.mkdirs();// 创建照片的存储目录
    	}        
    	// A fresh file name for each shot, so earlier photos are not overwritten.
    	tempFile = new File(photo_dir, PhotoUtil.getPhotoFileName());
    	temppath = tempFile.getAbsolutePath();
    	tempuri =Uri.fromFile(tempFile);
    	// With EXTRA_OUTPUT, the camera writes the full image to tempFile, and the result intent
    	// may carry no data. That is why the CAMERA_WITH_DATA case crops from tempuri instead of
    	// using data.
    	intent.putExtra(MediaStore.EXTRA_OUTPUT,tempuri);
        startActivityForResult(intent, MsgWhat.CAMERA_WITH_DATA);
    }
    /** 
     * 进行图像裁剪
     * 宽高比例1:1，裁剪图片宽高350x350，裁剪结果通过data返回
     */
    public void startPhotoZoom(Uri uri) {         
        // With return-data true, the cropped bitmap comes back inside the result extras under
        // "data", which setPicToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");     
        intent.setDataAndType(uri, "image/*");     
        intent.putExtra("crop", "true");     
        intent.putExtra("aspectX", 1);     
        intent.putExtra("aspectY", 1);     
        intent.putExtra("outputX", 350);     
        intent.putExtra("outputY", 350);     
        intent.putExtra("return-data", true);      
        startActivityForResult(intent, MsgWhat.CUT_PHOTO);      
    }     
    /**
     * 保存裁剪之后的图片数据
     * picdata 裁剪之后的数据     
     */   
    private void setPicToView(Intent picdata) {        
        Bundle extras = picdata.getExtras();     
        // A crop result without a bitmap is ignored, and any previous picture and string are kept.
        if (extras != null && extras.getParcelable("data") != null) {     
            Bitmap photo = extras.getParcelable("data");
    		ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG quality 60 keeps the payload small. Base64.DEFAULT adds a line break roughly
            // every 76 characters of output.
            photo.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            // 转换为字节数组
            byte[] byteArray = stream.toByteArray();
            // 转换为字符串 base64转码
            imageBase64Str = Base64.encodeToString(byteArray, Base64.DEFAULT);
            // Shows the cropped bitmap as a preview straight away; nothing is sent until submit is
            // pressed.
            Drawable drawable = new BitmapDrawable(photo);
            proImage.setImageDrawable(drawable);
        }     
    }   
    @Override     
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {     
        // Results chain together: the camera and gallery results both lead to the crop, and the
        // crop result is encoded by setPicToView.
        switch (requestCode) {         
        case MsgWhat.CAMERA_WITH_DATA:
        	Log.i("resultCode",resultCode +"");
            // A cancelled camera shot returns immediately without reaching the super call.
            if(resultCode != RESULT_CANCELED){
            	startPhotoZoom(tempuri);
            }else{
            	return;
            }
            break;     
        case MsgWhat.PHOTO_PICKED_WITH_DATA:     
            // A gallery result with no URI, such as a cancelled pick, is ignored.
            if(data != null && data.getData()!=null){     
                startPhotoZoom(data.getData());    
            } 
            break;     
        case MsgWhat.CUT_PHOTO:
        	if(data != null){     
                setPicToView(data);                 
            }  
        
       default:            
           break;     
       }     
       super.onActivityResult(requestCode, resultCode, data);     
    }     
    
	//主机的物理按键监听事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
      // The back key leaves through ManageActivity; super is never called and false is returned
      // for every key.
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
    	  ManageActivity.pop(getClass());
      }
      return false;
    }
    
	
	//handler处理
	private Handler hd = new Handler(){
		 @Override  
		 public void handleMessage(Message msg) {  
		       super.handleMessage(msg);
		       Bundle b = msg.getData();
		       // Any reply that does not parse as JSON throws inside the try blocks below and is
		       // shown as error_msg.
		       String jsonStr = b.getString("jsonMsg");
		       JSONObject jsonObject;	       
		       switch (msg.what) {
		       	//获取商品图片
	       		case MsgWhat.GETPIC:
	       			try{
	       				jsonObject = new JSONObject(jsonStr);
	      			  	// success is turned into a string and parsed, so both a JSON boolean true
	      			  	// and the string "true" count as success.
	      			  	if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
	      			  		final DownLoadImage dlImgae = new DownLoadImage(UploadProActivity.this,proImage,2,0);
	      			  		String s = jsonObject.getString("pic");
	      			  		// If getBitmap returns a bitmap it is shown immediately; otherwise the
	      			  		// picture is downloaded by file name through execute, which was given
	      			  		// proImage to fill in.
	      			  		Bitmap bitmap = dlImgae.getBitmap(s);
	      			  		if(bitmap == null){
	      			  			String url = "http://203.0.113.10:17777/sioChuNanWeb/pictureUpload/" + s;
		      					dlImgae.execute(url);
	      			  		}else{
	      			  			proImage.setImageBitmap(bitmap);
	      			  		}
		      			   }else{
		      				   myApp.showLongToast("错误");
		      			   }
	      			}catch(Exception e){
	      				myApp.showLongToast(getResources().getString(R.string.error_msg));
	      			}
	       			break;
       			//获取所有类别
       			case MsgWhat.VIEW_PRO_TYPE:
       				try{
       					// The list is reset before parsing, so after a failed reply it is empty
       					// rather than null, and chooseProType then ignores clicks.
       					typeList = new ArrayList<TypeItem>();
       					jsonObject = new JSONObject(jsonStr);
      			  		if (Boolean.parseBoolean(jsonObject.get("success").toString())) {	
      			  			JSONArray types = jsonObject.getJSONArray("proTypeList");
      			  			for(int i=0;i<types.length();i++){
      			  				TypeItem typeItem = new TypeItem();
      			  				JSONObject type = (JSONObject) types.get(i);
      			  				typeItem.setTypeID(type.optString("typeID"));
      			  				typeItem.setTypeName(type.optString("typeName"));
      			  				typeItem.setParentTypeID(type.optString("parentTypeID"));
      			  				// Inserting at index i is the same as appending here, because i
      			  				// always equals the current list size.
      			  				typeList.add(i,typeItem);
      			  			}
      			  			
      			  		}else{
      			  			myApp.showLongToast("错误");
      			  		}
       				}catch (Exception e) {
						myApp.showLongToast(getResources().getString(R.string.error_msg));
					}
       				break;
       			//上传商品结果
       			case MsgWhat.UPLOAD_PRODUCE:
       				// The dialog is dismissed before parsing, so it closes even when the reply is
       				// an error.
       				if(dialog != null)
						 dialog.dismiss();
       				try{
       					jsonObject = new JSONObject(jsonStr);
      			  		if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
      			  			myApp.showLongToast("上传成功");
      			  			// A successful save closes the screen; after a failure the form stays
      			  			// open so the user can retry.
      			  			ManageActivity.pop(UploadProActivity.this.getClass());
      			  		}else{
       						myApp.showLongToast("错误");
       					}
       				}catch(Exception e){
       					myApp.showLongToast(getResources().getString(R.string.error_msg));
       				}
	       			
       				break;
       			//修改商品结果
       			case MsgWhat.MODIFY_PRODUCE:
       				if(dialog != null)
						 dialog.dismiss();
       				try{
       					jsonObject = new JSONObject(jsonStr);
      			  		if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
      			  			myApp.showLongToast("修改成功");
      			  			ManageActivity.pop(UploadProActivity.this.getClass());
      			  		}else{
       						myApp.showLongToast("错误");
       					}
       				}catch(Exception e){
       					myApp.showLongToast(getResources().getString(R.string.error_msg));
       				}
	       			
       				break;
       			//查看商品
       			case MsgWhat.CHECKPRO:
       				try{
       					jsonObject = new JSONObject(jsonStr);
      			  		if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
      			  			JSONObject produce = jsonObject.getJSONObject("produce");
      			  			// The picture is requested separately, and the GETPIC reply fills
      			  			// proImage later.
      			  			getImage(produce.get("proImage").toString());
      			  			/*必填信息*/
      			  			proName.setText(produce.get("proName").toString());
      			  			pro_lowPrice.setText(produce.get("proLowPrice").toString());
      			  			pro_highPrice.setText(produce.get("proHighPrice").toString());
      			  			proTiCheng.setText(produce.get("proTiCheng").toString());
      			  			// The category ID is restored into proType, but chooseProType's text
      			  			// is not changed here, so the button keeps its layout text.
      			  			proType.setText(produce.optString("typeID"));
      			  			proBiLi.setText(produce.optString("proPercentage"));
      			  			participateTime.setText(produce.optString("participateDate"));
      			  			/*非必填信息*/
      			  			if(produce.get("proContent")!=null && !"".equals(produce.get("proContent").toString()) && !"null".equals(produce.get("proContent").toString())){
      			  				proContent.setText(produce.get("proContent").toString());
      			  			}else{
      			  				proContent.setText("");
      			  			}
      			  			if(produce.get("proPropaganda")!=null && !"".equals(produce.get("proPropaganda").toString())&& !"null".equals(produce.get("proPropaganda").toString())){
      			  				proPropaganda.setText(produce.get("proPropaganda").toString());
      			  			}else{
      			  				proPropaganda.setText("");
      			  			}
      			  			/*是否对比*/
      			  			if("0".equals(produce.get("isDuiBi").toString())){
      			  				checked.setChecked(false);
      			  			}else{
      			  				checked.setChecked(true);
      			  			}
      			  		}else{
       						myApp.showLongToast("错误");
       					}
       				}catch(Exception e){
       					myApp.showLongToast(getResources().getString(R.string.error_msg));
       				}
	       			
	       			break;
		       	}
		 	}
	};
}
