/*
 * Demo activity that ties four views to the pay SDK: one view runs payInit, and each of the other
 * three fills a HashMap of product fields, wraps it in a ProductInfo and hands it to a new
 * PayHelper through one of three start methods. The static INIT flag is the shared state; only the
 * InitResultListener callbacks set it, and every payment branch checks it first, so payInit must
 * report success before any payment can start. All payment outcomes return through the shared
 * listener field, which shows a toast for success, failure or cancel.
 */
package com.ck.android.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.fentavik.tc2.R;

import java.util.HashMap;

public class CKPayPlatformDemo extends Activity implements View.OnClickListener{
	/**
	 * Each channel keeps its own map as a field and refills it on every click; put replaces the
	 * values under the same keys, so a repeat click sends the same fields again.
	 */
	private HashMap<String, String> ProductInfo_alipay_map = new HashMap<String, String>();
	private HashMap<String, String> ProductInfo_Upomp_map = new HashMap<String, String>();
	private HashMap<String, String> ProductInfo_szf_map = new HashMap<String, String>();
	private ProductInfo productInfo_Upomp;
	private ProductInfo ProductInfo_alipay;
	private ProductInfo productInfo_szf;
	private PayHelper payHelper;
	/**
	 * Set in onCreate and used as the Context for PayHelper, InitHelper and every callback toast;
	 * it stays null until onCreate has run.
	 */
	private static CKPayPlatformDemo instance = null;
	/**
	 * 初始化的key和密钥
	 */
	private static String App_key = "YOUR_APP_KEY";


	private static String Secret_key = "YOUR_SECRET_KEY";


	/**
	 * Public and static, so its value outlives a single activity instance; InitSuccess sets it
	 * true and InitFail resets it to false.
	 */
	public static boolean INIT = false;

	@Override
	public void onClick(View v) {
		// Dispatch is by view id; a click on any other id falls through and does nothing.
		switch (v.getId()) {


		case R.id.title:
			// Without a successful init this branch only shows a toast and builds no order.
			if(INIT){
			ProductInfo_alipay_map.put("product_name", "啊呀哟0.01");//产品名称

			ProductInfo_alipay_map.put("money","0.01");
			ProductInfo_alipay_map.put("product_desc","这次我传中文啦");//产品描述
ProductInfo_alipay_map.put("coin_type_id", "哇哈哈");
			ProductInfo_alipay_map.put("coin_num", "1000");
			////////////////////////////////////////////////// 
			ProductInfo_alipay_map.put("game_id", "GM119");
			ProductInfo_alipay_map.put("game_user_id", "HELLOWORD");
			ProductInfo_alipay_map.put("game_server_id", "SEVER110");
			ProductInfo_alipay_map.put("world_id", "2");
			ProductInfo_alipay_map.put("product_id", "1246546546");
			ProductInfo_alipay_map.put("user_id", "HELLOWORD119");
			ProductInfo_alipay_map.put("app_order_id", "DD1321325461324");
			ProductInfo_alipay_map.put("private_data", "CUSTOM32132132432132431321");
			////////////////////////////////////////////////// 
			ProductInfo_alipay_map.put("callback","http://www.baidu.com");
			// ProductInfo is built from the finished map, so every put must come before this line.
			ProductInfo_alipay = new ProductInfo(ProductInfo_alipay_map);
			// A new PayHelper is made per click, and its constructor points PayHelper's static
			// handler and context at this activity.
			payHelper = new PayHelper(instance);
			payHelper.startAliPay(ProductInfo_alipay, listener);
			}else {
				Toast.makeText(CKPayPlatformDemo.this, "未初始化，请先初始化插件",Toast.LENGTH_SHORT).show();
			}
		break;
		case R.id.one_text1:
			if(INIT){
				
				ProductInfo_Upomp_map.put("product_name", "union");//产品名称
				ProductInfo_Upomp_map.put("money","0.01");
				ProductInfo_Upomp_map.put("product_desc", "我又传中文啦");//产品描述
				ProductInfo_Upomp_map.put("coin_type_id", "哇哈哈哈哈");
				ProductInfo_Upomp_map.put("coin_num", "1001");
				////////////////////////////////////////////////// 
				ProductInfo_Upomp_map.put("game_id", "GM120");
				ProductInfo_Upomp_map.put("game_user_id", "HELLOWORD");//游戏内角色ID
				ProductInfo_Upomp_map.put("game_server_id", "SEVER111");//游戏内 充值服务器ID
				ProductInfo_Upomp_map.put("world_id", "3");
				ProductInfo_Upomp_map.put("product_id", "1246546sss546");//产品ID
				ProductInfo_Upomp_map.put("user_id", "HELLOWORD120");//用户ID
				ProductInfo_Upomp_map.put("app_order_id", "DD1321325461324");//应用订单号
				ProductInfo_Upomp_map.put("private_data", "CUSTOM3213213241321asdasd21");//用户自定义数据
				////////////////////////////////////////////////// 
				ProductInfo_Upomp_map.put("callback","http://www.baidu.com");
				productInfo_Upomp = new ProductInfo(ProductInfo_Upomp_map);
				payHelper = new PayHelper(instance);
				payHelper.startUnion(productInfo_Upomp, listener);
			}else {
				Toast.makeText(CKPayPlatformDemo.this, "未初始化，请先初始化插件",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.one_layout:
			if(INIT){
				
				ProductInfo_szf_map.put("product_name", "union");//产品名称
				ProductInfo_szf_map.put("money","1");
				ProductInfo_szf_map.put("product_desc", "神州付测试");//产品描述
				ProductInfo_szf_map.put("coin_type_id", "这是神州付测试");
				ProductInfo_szf_map.put("coin_num", "1001");
				////////////////////////////////////////////////// 
				ProductInfo_szf_map.put("game_id", "GM120");
				ProductInfo_szf_map.put("game_user_id", "HELLOWORD");//游戏内角色ID
				ProductInfo_szf_map.put("game_server_id", "SEVER111");//游戏内 充值服务器ID
				ProductInfo_szf_map.put("world_id", "3");
				ProductInfo_szf_map.put("product_id", "1246546sss546");//产品ID
				ProductInfo_szf_map.put("user_id", "HELLOWORD120");//用户ID
				ProductInfo_szf_map.put("app_order_id", "DD1321325461324");//应用订单号
				ProductInfo_szf_map.put("private_data", "CUSTOM3213213241321asdasd21");//用户自定义数据
				////////////////////////////////////////////////// 
				ProductInfo_szf_map.put("callback","http://pay-callback.example/callbacktest/callback.php");
				productInfo_szf = new ProductInfo(ProductInfo_szf_map);
				payHelper = new PayHelper(instance);
				payHelper.startSZFPay(productInfo_szf, listener);
			}else {
				Toast.makeText(CKPayPlatformDemo.this, "未初始化，请先初始化插件",Toast.LENGTH_SHORT).show();
			}
			break;
		// This view is the one place in this class that calls payInit.
		case R.id.imageView1:
		payInit();
			break;
		}
	}
	//演示程序
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mm);
		instance = this;
		// All four views share this activity as their click listener, so onClick must handle each
		// of these ids.
		this.findViewById(R.id.imageView1).setOnClickListener(this);
		this.findViewById(R.id.one_layout).setOnClickListener(this);
		this.findViewById(R.id.title).setOnClickListener(this);
		this.findViewById(R.id.one_text1).setOnClickListener(this);
	}
	/**
	 * INIT changes only inside the listener callbacks below, not when initSDK returns.
	 */
	public void payInit(){
		InitHelper il = new InitHelper(instance);
		il.initSDK(App_key, Secret_key, new InitResultListener() {
			
			@Override
			public void InitSuccess() {
				INIT = true;
				Toast.makeText(instance, "初始化成功！", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void InitFail() {
				INIT = false;
				Toast.makeText(instance, "初始化失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Shared by all three payment branches; PaymentSuccess receives product, channel and price but
	 * shows only a toast.
	 */
	public PaymentResultListener listener = new PaymentResultListener() {
		
		@Override
		public void PaymentSuccess(String product, int channel, String price) {
			Toast.makeText(instance, "支付成功！", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void PaymentFail() {
			Toast.makeText(instance, "支付失败！", Toast.LENGTH_SHORT).show();
			
		}

		@Override
		public void PaymentCancel() {
				Toast.makeText(instance, "取消支付！", Toast.LENGTH_SHORT).show();
		}
	};
}
