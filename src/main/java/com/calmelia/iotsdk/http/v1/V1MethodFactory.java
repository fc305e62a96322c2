/*
 * Maps each request type to a fresh instance of its V1 request class, so no request object is
 * shared between calls. Each named case builds exactly one class. Any type not named in the switch
 * falls to the default and gets a Login.
 */
package com.calmelia.iotsdk.http.v1;

import com.calmelia.iotsdk.http.BaseMethod;
import com.calmelia.iotsdk.http.HttpApiHandler;
import com.calmelia.iotsdk.http.IMethodFactory;

/** 
 * @ClassName: V1MethodFactory 
 * @Description: 请求方式工厂，配置URL-》实现方式
 */ 
public class V1MethodFactory implements IMethodFactory {
	@Override
	public <ReqParam> BaseMethod<ReqParam> makeHttpMethod(HttpApiHandler.ReqType type, ReqParam req) {
		// The raw V1BaseMethod is returned as BaseMethod<ReqParam> with no type check. Callers
		// must therefore pass the parameter type the chosen class expects, such as a LoginJo for
		// FORGOT_PASSWD or a String file path for UPLOAD_IMG.
		V1BaseMethod method;
		switch (type) {
		case REGIST:
			method = new Register();
			break;
		case FORGOT_PASSWD:
			method = new UserPwdReset();
			break;
		case CHECK_LOGIN_ID:
			method = new LoginIdGet();
			break;
		case GET_USER_INFO:
			method = new UserInfoGet();
			break;
		case UPDATE_USER_INFO:
			method = new UserInfoUpdate();
			break;
		case UPDATE_PASSWD:
			method = new UserPwdUpdate();
			break;
		case UPLOAD_IMG:
			method = new UploadImg();
			break;
		case GET_DEV_INFO:
			method = new DevInfoGet();
			break;
		case BIND_DEV:
			method = new DevBindAddNew();
			break;
		case UNBIND_DEV:
			method = new DevBindDel();
			break;
		case UNBIND_DEV_MASTER:
			method = new DevBindDelMaster();
			break;
		case UNBIND_DEV_SLAVE:
			method = new DevShareDel();
			break;
		case DEVICE_SENDCOMM:
			method = new DevCmdSend();
			break;
		case UPDATE_DEVINFO:
			method = new DevInfoUpdate();
			break;
		case GET_DEV_BIND_LIST:
			method = new DevListGet();
			break;
		case GET_DEV_SHARE_LIST:
			method = new DevShareListGet();
			break;
		case GET_DEV_ERR_LIST:
			method = new DevListErrorGet();
			break;
		case SHARE_CONFIRM:
			method = new DevShareConfirm();
			break;
		case SHARE_CANCEL:
			method = new DevShareCancel();
			break;
		case LOCK_DEV:
			method = new DevLockAdd();
			break;
		case UNLOCK_DEV:
			method = new DevLockDel();
			break;
		case CHECK_SN_EXIST:
			method = new DevSnGet();
			break;
		case GET_WEATHER_PM:
			method = new WeatherGet();
			break;
		case GET_COMPANYINFO:
			method = new CompanyInfoGet();
			break;
		case GET_APP_NEWVER:
			method = new AppNewGet();
			break;
		case GET_FIRMWARE_NEWVER:
			method = new FirmwareNewGet();
			break;
		case SUBMIT_FEEDBACK:
			method = new Feedback();
			break;
		// A new ReqType constant needs its own case here; without one it builds a Login request.
		default:
			method = new Login();
			break;
		}
		return method;
	}
}
