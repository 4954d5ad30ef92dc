/*
 * Routes in-app purchases to one of several carrier or third-party payment SDKs, chosen from the
 * SIM operator code. Create reads SDK keys, classifies the SIM into optor, then posts init
 * messages. android_pay resolves a product id to INDEX, and forpay posts a pay message. Every SDK
 * call runs inside iapHandler. Each result callback reads the shared INDEX to credit
 * productsID[INDEX] through Wrapper.CallbackPurchase, so a second purchase started before a result
 * arrives changes which product is credited.
 */
package cn.fentavik;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.fentavik.tc2.R;
import cn.fentavik.tc2.UnityPlayerNativeActivity;
import cn.fentavik.tc2.Wrapper;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.ck.android.app.InitHelper;
import com.ck.android.app.InitResultListener;
import com.ck.android.app.PayHelper;
import com.ck.android.app.PaymentResultListener;
import com.ck.android.app.ProductInfo;
import com.unicom.dcLoader.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

/**
 * Of the lifecycle hooks, only Create does any work; the others are empty.
 */
public class Fiap implements UnityPlayerNativeActivity.LifeCycle, OnSMSPurchaseListener{
	public Fiap() {

	}

	public void ActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void Pause() {
	}

	public void Resume() {
	}

	public void Start() {
	}
	
	public void Stop() {
	}
	
	public void Restart() {
	}
	
	public void Destory() {
	}	
	
	/**
	 * The order matters: initiap branches on optor, so android_operator must run first. Init work
	 * is posted to iapHandler instead of called directly. If Create runs on the handler's looper
	 * thread, those messages are handled after Create returns, so initDialog exists by the time
	 * case 1 or case 3 touches it.
	 */
	public void Create() {
		getSDKInfo();

		optor = android_operator();
		
		initiap();

		initDialog = new ProgressDialog(Wrapper.mActivity);
		initDialog.setTitle("支付初始化中，请待初始化成功后再试！");
	}
	
	private void getSDKInfo(){
		LTAPPID = Wrapper.mActivity.getResources().getString(R.string.lt_appid);
		CPCODE = Wrapper.mActivity.getResources().getString(R.string.lt_cpcode);
		CPID = Wrapper.mActivity.getResources().getString(R.string.lt_cpid);
		// Stored app-info values carry a prefix that is stripped before the key is handed to the
		// CK SDK in handler case 4.
		ck_App_key = Wrapper.getAppInfo("CK_APPKEY").replace("punchboxid:", "");
		ck_Secret_key = Wrapper.getAppInfo("CK_SECRETKEY").replace("secrectkey:", "");
	}
	public static final int INIT_FINISH = 10000;
	
	public static final int BILL_FINISH = 10001;
	
	public static final int QUERY_FINISH = 10002;
	
	public static final int UNSUB_FINISH = 10003;
	
    private static final String APPID 			= "YOUR_MM_APPID";
	private static final String APPKEY 			= "YOUR_MM_APPKEY";
	
	//支付宝
	private static String ck_App_key;

	private static String ck_Secret_key;

	private PayHelper payHelper;

	private ProductInfo ProductInfo_alipay;

	//联通
	public static boolean INIT = false;
	
	private String LTAPPID;
	
	private String CPCODE;
	
	private String CPID;
	
	
	//电信
	public static String dx_channelID;
	
	
	//道具INDEX
	public int INDEX;

	long currTime1;
	
	//0 is not operator; 1 rerpesent yi dong; 2 represent dian xin; 3 represent lian tong.
	public int optor;
	public SMSPurchase purchase;
	
	//订单号
	private String orderID;
	
	/**
	 * A product's position here is the INDEX used for every other per-product array. All the
	 * arrays below hold 12 entries in the same order.
	 */
	public String[] productsID 	= { 	
			"info.exampledev.tc2.energy100", "info.exampledev.tc2.coin100", "info.exampledev.tc2.coin350",
			"info.exampledev.tc2.coin600", "info.exampledev.tc2.fuduji2", "info.exampledev.tc2.niudanbao",
			"info.exampledev.tc2.yilishen", "info.exampledev.tc2.naobaijin3", "info.exampledev.tc2.libao1",
			"info.exampledev.tc2.libao2", "info.exampledev.tc2.libao3", "info.exampledev.tc2.coffee"
			
	};
	
	private String[] _products = {
			"精力包_100精力",
			"小袋金币_100金币",
			"大袋金币_350金币",
			"超大袋金币_600金币",
			"复读机",
			"扭蛋包",
			"蚁力神",
			"脑白金",
			"新手礼包",
			"超值礼盒",
			"贵族礼包",
			"毕业咖啡"
			
	};
	
	private String[] _prodesc = {
			"精力包",
			"小袋金币",
			"大袋金币",
			"超大袋金币",
			"复读机", 
			"扭蛋包",
			"蚁力神",
			"脑白金",
			"新手礼包",
			"超值礼盒",
			"贵族礼包",
			"毕业咖啡"
			
	};
	

	
	/**
	 * These codes are passed to SMSPurchase.smsOrder in handler case 1 when optor is 1.
	 */
	private String[] _paycode = {
		        "30000806044307",
				"30000806044302",
				"30000806044303",
				"30000806044310", 
				"30000806044301",
				"30000806044306",
				"30000806044304",
				"30000806044311",
				"30000806044309",
				"30000806044312",
				"30000806044308",
				"30000806044305"
			
	};
	
	private String[] c2d_prices = {
			"￥2",
			"￥3", 
			"￥6",
			"￥10",
			"￥5", 
			"￥5",
			"￥4",
			"￥10",
			"￥15",
			"￥18",
			"￥30",
			"￥5"
	};
	
	
	/**
	 * Bare numeric prices sent to the CK ProductInfo (case 5) and the Utils pay call (case 8).
	 * c2d_prices holds the same amounts with a currency sign.
	 */
	private String[] _prices = {
			"2",
			"3",
			"6",
			"10",
			"5",
			"5",
			"4",
			"10",
			"15",
			"18",
			"30",
			"5"
	};

	// 电信支付别名，和products数组里面的顺序一一对应。

	private String[] payAlias = {
		 	   "135407",
			   "135402",
			   "135403",
			   "135409",
			   "135401", 
			   "135406",
			   "135404",
			   "135410",
			   "135408",
			   "156206",
			   "",
			   "135405"
	};

	/**
	 * Produces a 14-digit local-time stamp that case 8 passes to the Utils pay call.
	 */
	Format format = new SimpleDateFormat("yyyyMMddHHmmss"); // 设置时间格式
	
	/**
	 * These codes are used by handler case 8 when optor is 3. Entry 10 is empty, but forpay never
	 * sends INDEX 10 to that path.
	 */
	private String[] payCode = {
			"140106021273", 
			"140106021268",
			"140106021269",
			"140106021276", 
			"140106021267",
			"140106021272",
			"140106021270",
			"140106021277",
			"140106021275", 
			"140528037542",
			"",
			"140106021271"
	};
	
	
 	/**
 	 * Set only by onInitFinish. Handler case 1 re-runs smsInit instead of ordering until it is
 	 * true.
 	 */
 	private boolean isInitFinish = false;
 	
 	//初始化用Dialog
 	private ProgressDialog initDialog;
	
	/**
	 * Message codes: 1 = SMS order or retry init, 2 = SMS init, 3 = SMS init done, 4 = CK init, 5
	 * = CK pay, 6 = EgamePay, 7 = Utils init, 8 = Utils pay, 9 = no-SIM notice, 10 = credit the
	 * product. Handler() binds to the looper of the thread that constructs Fiap.
	 */
	Handler iapHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					new AlertDialog.Builder(Wrapper.mActivity).setTitle("提示").setMessage("检查不到网络").setPositiveButton("设置", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
							Wrapper.mActivity.startActivity(intent);
						}
					}).setNegativeButton("取消", null).create().show();
					break;
				}
				case 1: {
					// On this path the order is only retried after the user calls pay again once
					// init has finished; the progress dialog is shown meanwhile.
					if (!isInitFinish) {
						try {
							purchase.smsInit(Wrapper.mActivity, Fiap.this);
							initDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						purchase.smsOrder(Wrapper.mActivity, _paycode[INDEX], Fiap.this);
					}
					break;
				}
				case 2: {
					// purchase is assigned only here, and case 1 is reached only when optor is 1,
					// the same condition under which initiap posts this message.
					purchase = SMSPurchase.getInstance();
					try {
						purchase.setAppInfo(APPID, APPKEY);
						purchase.smsInit(Wrapper.mActivity, Fiap.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				case 3: {
					if (initDialog.isShowing()) {
						initDialog.cancel();
					}
					Toast.makeText(Wrapper.mActivity, "初始化成功", Toast.LENGTH_SHORT).show();
					break;
				}
				//CK SDK初始化
		        case 4: {
					Log.e("ck:pay", "ck_App_key:" + ck_App_key);
					    
					InitHelper helper = new InitHelper(Wrapper.mActivity);
					// INIT reflects only the CK SDK result. Nothing in this class checks it before
					// posting case 5.
					helper.initSDK(ck_App_key, ck_Secret_key, new InitResultListener(){

						@Override
						public void InitFail() {
							 INIT = false;
							 Toast.makeText(Wrapper.mActivity, "初始化失败！，请重新初始化。", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void InitSuccess() {
							 INIT = true;
							 Toast.makeText(Wrapper.mActivity, "初始化成功！", Toast.LENGTH_SHORT).show();
						}
						
					});
					
					break;
		        }
		        
		        //CK支付宝支付
		        case 5: {
					ProductInfo_alipay = new ProductInfo( _prodesc[INDEX], _prices[INDEX], _prodesc[INDEX]);
					payHelper = new PayHelper(Wrapper.mActivity);
					payHelper.startAliPay(ProductInfo_alipay, payListener);
					
					
					break;
		        }
		        
		        //电信爱游戏支付
		        case 6: {
		        	EgamePay.pay(Wrapper.mActivity, payAlias[INDEX], mPayListener);
		        	break;
		        }
		        
		        //联通支付初始化
		        case 7: {
					// Registers a fresh PayResultListener. Case 8 registers another one per
					// payment.
					Utils.getInstances().init(Wrapper.mActivity, LTAPPID, CPCODE,
							CPID, "示例公司", "4000000000", "天朝教育委员会2", "", new PayResultListener());
		        	break;
		        }
		        
		        //联通支付
		        case 8: {
		        	Utils.getInstances().setBaseInfo(Wrapper.mActivity,  false, true, "");
					Utils.getInstances().pay(Wrapper.mActivity, payCode[INDEX], "", _prodesc[INDEX], _prices[INDEX], format.format(new Date()), new PayResultListener());
					
		        	break;
		        }
		        
		        case 9: {
		        	showMessage("提示", "无可用SIM卡!");
		        	break;
		        }
		        
		        case 10: {
					Wrapper.CallbackPurchase(productsID[INDEX]);
		        	break;
		        }
		        
			}
		}
	};
	
	
	/**
	 * Maps the SIM operator code to 1, 2 or 3 as described on optor. A null or unlisted code
	 * returns 0, which forpay treats as CK payment.
	 */
	public int android_operator(){
	 	TelephonyManager telephonyManager = (TelephonyManager)Wrapper.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
	 	String simOperator = telephonyManager.getSimOperator();
	 	
	 	int ret = 0;
	 	
		if(simOperator != null) {
			if ( simOperator.equals("46000") || simOperator.equals("46002")  || simOperator.equals("46007") || simOperator.equals("898600"))
			{
			    //中国移动
				ret=1;
			}else if (simOperator.equals("46001")) {
			    //中国联通
				ret=3;
			}else if (simOperator.equals("46003")) {
			    //中国电信
				ret=2;
			}
			
		}
		return ret;
	}
	
	/**
	 * When no id matches, INDEX keeps its previous value and that earlier product is charged. A
	 * match on the last loop iteration wins, though the ids are distinct.
	 */
	public void android_pay(String productId) {
		
		for (int i = 0; i < productsID.length; i++) {
			if (productId.equals(productsID[i])) {
				INDEX = i;
				Log.e("INDEX", "" + INDEX + ":" + INDEX);
			}
		}
		forpay();

		Log.e("INDEX", "" + INDEX);
		Log.e("testSDKright", "LTAPPID:" + LTAPPID + "--CPCODE:" + CPCODE + "---" + CPCODE + "-----CPID:"
				+ CPID + "---ck_App_key:" + ck_App_key + "---APPID:" + APPID);
	}
	
	/**
	 * With optor 2 or 3, INDEX 10 is sent to CK payment because payAlias and payCode are empty at
	 * that position. For example, optor 3 with INDEX 10 posts 5, and with INDEX 2 posts 8.
	 */
	public void forpay(){
		
		Log.e("optor", "optor:" + optor);

		if (optor == 1) {
			payInyidongMM();
		} else if (optor == 2) {
			if (INDEX == 10){
				payInCkalipay();
			}
			else{
				payInDx();
			}
			
		} else if (optor == 3) {
			if (INDEX == 10){
				payInCkalipay();
			}
			else{
				payInlt();
			}
		}else{
			payInCkalipay();
		}


	}
	

	
	private void payInyidongMM(){
		iapHandler.sendEmptyMessage(1);
	}
	
	private void payInCkalipay() {
		iapHandler.sendEmptyMessage(5);
	}
	
	private void payInDx() {
	   iapHandler.sendEmptyMessage(6);
    }
	
	private void payInlt() {
	   iapHandler.sendEmptyMessage(8);
	}
	
	/**
	 * CK init (4) is always posted first. Then SMS init (2) follows for optor 1 or Utils init (7)
	 * for optor 3. No init is posted for optor 2 or 0.
	 */
	public void initiap() {

		Log.e("optor", "optor:" + optor);
		

		iapHandler.sendEmptyMessage(4);

		if (optor == 1) {
			iapHandler.sendEmptyMessage(2);
		} else if (optor == 3) {
			iapHandler.sendEmptyMessage(7);
		} 
	}
	

	
	/**
	 * Codes 1001 and 1214 count as success, but the product is credited, through message 10, only
	 * when info carries a non-blank Paycode. Other codes are only logged. mString is built but not
	 * shown to the user.
	 */
	@Override
	public void onBillingFinish(int code, HashMap info) {
		String mString = "订购结果：订购成功";
				
		Message message = iapHandler.obtainMessage(BILL_FINISH);

		
		Log.e("MainActivity", "code=" + code + ",info=" + info);
		if (code == 1001 || code == 1214) {
			if (info != null) {
				String paycode = (String) info.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0) {
					mString = "订购结果：订购成功,Paycode:" + paycode;
					
					System.out.println("android pay success");
					
					orderID = (String) info.get("Paycode");
					System.out.println("the INDEX is:" + INDEX + ",orderID:"
							+ orderID);
					
					iapHandler.sendEmptyMessage(10);
					showMessage("提示", "恭喜获得了" + _prodesc[INDEX]);
				}

				String tradeid = (String) info.get("TradeID");
				if (tradeid != null && tradeid.trim().length() != 0) {
					mString += ",tradeid:" + tradeid;
				}
				
			}
		} else {
			Log.e("MainActivity", ""+code);
		}
		 
	}

	/**
	 * The code argument is ignored, so any init result marks init finished and lets case 1 place
	 * orders.
	 */
	@Override
	public void onInitFinish(int code) {

		isInitFinish = true;
		iapHandler.sendEmptyMessage(3);
	}
	
	
	
	/**
	 * Only flag 9 credits productsID[INDEX]. Flags 2 and 3 are only logged, and other values do
	 * nothing. The success dialog names the item from _products, not _prodesc.
	 */
	public class PayResultListener implements Utils.UnipayPayResultListener {

		@Override
		public void PayResult(String code, int flag, String error) {
			Log.e("flag=" + flag + "code=" + code + "error=" + error, "flag="
					+ flag + "code=" + code + "error=" + error);
			// 9: 成功, 2: 失败, 3: 取消
			if (flag == 9) {
				Wrapper.CallbackPurchase(productsID[INDEX]);
				showMessage("提示", "恭喜获得了" + _products[INDEX]);
				Log.e("Utils.SUCCESS_SMS", "支付成功！");
			} else if (flag == 2) {
				Log.e("Utils.FAILED", "支付失败！");
			} else if (flag == 3) {
				Log.e("Utils.CANCEL", "支付取消！");
			}
		}
	}
	
	// 支付宝支付结果回调
	public PaymentResultListener payListener = new PaymentResultListener() {

		@Override
		public void PaymentCancel() {
			Toast.makeText(Wrapper.mActivity, "取消支付！", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void PaymentFail() {
			Toast.makeText(Wrapper.mActivity, "支付失败！", Toast.LENGTH_SHORT).show();
		}

		// The product, channel and price arguments are only logged. The credited item comes from
		// INDEX, not from the callback.
		@Override
		public void PaymentSuccess(String product, int channel, String price) {

			Wrapper.CallbackPurchase(productsID[INDEX]);
			
			showMessage("提示", "恭喜获得了" + _prodesc[INDEX]);

			
			Log.d("", "支付成功！" + product + " || " + channel + "|| " + price);

		}
	};
	
	/**
	 * EgamePay callbacks for case 6. On success the alias is ignored and INDEX decides the credit.
	 * A failure always shows the SIM-card notice, whatever errorCode holds.
	 */
	EgamePayListener mPayListener = new EgamePayListener() {
		@Override
		public void paySuccess(String alias) {
			Wrapper.CallbackPurchase(productsID[INDEX]);
			showMessage("提示", "恭喜获得了" + _prodesc[INDEX]);
		}

		@Override
		public void payFailed(String alias, int errorCode) {
			Log.e("电信DDXX","alias："+alias+",errorCode:"+errorCode);
			showMessage("提示", "请检查SIM卡是否可用!");
		}

		@Override
		public void payCancel(String alias) {

			Log.e("paycancel", "user cancel");
		}
		
	};

	/**
	 * Builds a simple dialog with one confirm button that just dismisses it, on Wrapper.mActivity.
	 * It is called from SDK callbacks and from handler case 9.
	 */
	private void showMessage(String title, String content) {
		new AlertDialog.Builder(Wrapper.mActivity).setTitle(title).setMessage(content)	
					.setPositiveButton("确定", null).show();
	}
	


}
