/*
 * Static access to the SDK's stored objects, layered over the in-memory CacheHelper and SPHelper's
 * per-object preferences files. Reads try the cache first, then fall back to preferences and fill
 * the cache. Writes update the cache and then the file. Some getters also send an HttpAgent
 * request, returning the stored value at once while the fresh result reaches only the listener.
 * Device bindings are kept in memory as one DevJo array under KEY_DEV_BIND_JO_ARR and on disk as
 * one file per device id. Every method does nothing, or returns null, when context is null.
 */
package com.calmelia.iotsdk.persist;

import android.content.Context;

import com.calmelia.iotsdk.api.HttpAgent;
import com.calmelia.iotsdk.cache.CacheHelper;
import com.calmelia.iotsdk.entity.jo.DevJo;
import com.calmelia.iotsdk.entity.jo.FirmwareJo;
import com.calmelia.iotsdk.entity.jo.JoHelper;
import com.calmelia.iotsdk.entity.jo.LoginJo;
import com.calmelia.iotsdk.entity.jo.PmJo;
import com.calmelia.iotsdk.entity.jo.UserJo;
import com.calmelia.iotsdk.entity.jo.WeatherJo;
import com.calmelia.iotsdk.entity.po.IBasePo;
import com.calmelia.iotsdk.entity.po.PoHelper;
import com.calmelia.iotsdk.http.HttpResp;

import java.util.HashMap;
import java.util.Map;

public class PersistClient {

	/**
	 * 获取用户Jo实例
	 * 
	 * @param context
	 * @param listner
	 * @return 已经缓存的用户Jo实例
	 */
	public static UserJo getUserJo(Context context, int loadStr, HttpResp.HttpRespListener listner) {

		// The result is whatever memory or preferences hold at call time, which is null before any
		// save. getUserInfo is requested on every call with a context, even when listner is null.
		UserJo uj = null;
		if (context != null) {
			String id = UserJo.class.getSimpleName();
			// 先取缓存信息
			uj = (UserJo) CacheHelper.getInstance().get(id);
			if (uj == null) {
				// 再从SP中取
				uj = SPHelper.doRead(context, UserJo.class);
				if (uj != null) {
					CacheHelper.getInstance().set(id, uj);
				}
			}
			HttpAgent.getUserInfo(context, loadStr, listner);
		}

		return uj;
	}

	/**
	 * 获取新版固件信息
	 * 
	 * @param context
	 * @param listner
	 *            为null时，只返回已经缓存的新版固件信息
	 * @return 已经缓存的新版固件信息
	 */
	public static FirmwareJo[] getNewFirmwareJo(Context context, int loadStr, HttpResp.HttpRespListener listner) {

		FirmwareJo[] firmwareJos = null;
		if (context != null) {
			String id = FirmwareJo[].class.getSimpleName();
			// 先取缓存信息
			firmwareJos = (FirmwareJo[]) CacheHelper.getInstance().get(id);
			if (listner != null) {
				HttpAgent.getFirmwareNewVer(context, loadStr, listner);
			}
		}

		return firmwareJos;
	}
	

	private static final String KEY_WEATHER_JO_MAPS = "KEY_WEATHER_JO_MAPS";
	
	public static void saveWeatherJo(Context context, WeatherJo weatherJo) {

		if (context != null && weatherJo != null && weatherJo.areaId != null) {
			// The map is keyed by areaId. The first save creates the map and hands it to the
			// cache; later saves put into the map the cache returned, without calling set again.
			Map<String, WeatherJo> id2PmJoMaps = null;
			// 先取缓存信息
			id2PmJoMaps = (Map<String, WeatherJo>) CacheHelper.getInstance().get(KEY_WEATHER_JO_MAPS);
			if (id2PmJoMaps == null) {
				id2PmJoMaps  = new HashMap<>();
				id2PmJoMaps.put(weatherJo.areaId, weatherJo);
				CacheHelper.getInstance().set(KEY_WEATHER_JO_MAPS, id2PmJoMaps);
			}else{
				id2PmJoMaps.put(weatherJo.areaId, weatherJo);
			}
			SPHelper.doSave(context, weatherJo);
		}
	}
	
	private static final String KEY_PM_JO_MAPS = "KEY_PM_JO_MAPS";
	
	public static void savePmJo(Context context, PmJo pmJo) {

		if (context != null && pmJo != null && pmJo.area != null) {
			Map<String, PmJo> id2PmJoMaps = null;
			// 先取缓存信息
			id2PmJoMaps = (Map<String, PmJo>) CacheHelper.getInstance().get(KEY_PM_JO_MAPS);
			if (id2PmJoMaps == null) {
				id2PmJoMaps  = new HashMap<>();
				id2PmJoMaps.put(pmJo.area, pmJo);
				CacheHelper.getInstance().set(KEY_PM_JO_MAPS, id2PmJoMaps);
			}else{
				id2PmJoMaps.put(pmJo.area, pmJo);
			}
			SPHelper.doSave(context, pmJo);
		}
	}
	
	/**
	 * Looks up areaId in the cached map and then in the preferences file for areaId. Objects
	 * loaded here are stored in the map under getId(), while savePmJo keys by area, so a later
	 * lookup hits the map only when getId() equals areaId.
	 */
	public static PmJo getPmJo(Context context, String areaId) {

		PmJo pmJo = null;
		if (context != null && areaId != null) {
			Map<String, PmJo> id2PmJoMaps = null;
			// 先取缓存信息
			id2PmJoMaps = (Map<String, PmJo>) CacheHelper.getInstance().get(KEY_PM_JO_MAPS);
			if (id2PmJoMaps == null) {
				pmJo = SPHelper.doRead(context, areaId, PmJo.class);
				if(pmJo != null){
					id2PmJoMaps  = new HashMap<>();
					id2PmJoMaps.put(pmJo.getId(), pmJo);
					CacheHelper.getInstance().set(KEY_PM_JO_MAPS, id2PmJoMaps);
				}
			}else{
				pmJo = id2PmJoMaps.get(areaId);
				if(pmJo == null){
					pmJo = SPHelper.doRead(context, areaId, PmJo.class);
					if(pmJo != null){
						id2PmJoMaps.put(pmJo.getId(), pmJo);
					}
				}
			}
		}
		return pmJo;
	}
	

	private static final String KEY_DEV_BIND_JO_ARR = "KEY_DEV_BIND_JO_ARR";
	
	public static void saveDevJo(Context context, DevJo devJo) {

		if (context != null && devJo != null) {
			DevJo[] devJos = null;
			// 先取缓存信息
			devJos = (DevJo[]) CacheHelper.getInstance().get(KEY_DEV_BIND_JO_ARR);
			// The cached array is replaced by whatever PoHelper.addToArray returns for the old
			// array and the new device.
			devJos = PoHelper.addToArray(devJos, devJo);
			CacheHelper.getInstance().set(KEY_DEV_BIND_JO_ARR, devJos);
			SPHelper.doSave(context, devJo);
		}
	}
	
	/**
	 * 获取设备绑定对象信息列表
	 * 
	 * @param context
	 * @return 已经缓存的设备绑定对象信息列表
	 */
	public static DevJo[] getDevJos(Context context) {

		DevJo[] devJos = null;
		if (context != null) {
			// 先取缓存信息
			devJos = (DevJo[]) CacheHelper.getInstance().get(KEY_DEV_BIND_JO_ARR);
			if (devJos == null) {
				// 再从SP中取
				devJos = SPHelper.doReadAll(context, DevJo.class);
				// A null or empty result is not cached, so each call rescans the shared_prefs
				// directory until a device file exists.
				if(devJos != null && devJos.length > 0){
					CacheHelper.getInstance().set(KEY_DEV_BIND_JO_ARR, devJos);
				}
			}
		}
		return devJos;
	}
	
	/**
	 * 获取设备绑定对象信息列表
	 * 
	 * @param context
	 * @param listner
	 *            为null时，只返回已经缓存的设备绑定对象信息列表
	 * @return 已经缓存的设备绑定对象信息列表
	 */
	public static DevJo[] getDevJos(Context context, int loadStr, HttpResp.HttpRespListener listner) {

		DevJo[] devJos = null;
		if (context != null) {
			// 先取缓存信息
			devJos = (DevJo[]) CacheHelper.getInstance().get(KEY_DEV_BIND_JO_ARR);
			if (devJos == null) {
				// 再从SP中取
				devJos = SPHelper.doReadAll(context, DevJo.class);
				if(devJos != null && devJos.length > 0){
					CacheHelper.getInstance().set(KEY_DEV_BIND_JO_ARR, devJos);
				}
			}
			// The cached or stored array is returned at once; the list from getDevBindList reaches
			// only the listener.
			if(listner != null){//直接从网络获取
				HttpAgent.getDevBindList(context, loadStr, listner);
			}
		}
		return devJos;
	}
	
	/**
	 * 重置设备绑定对象信息列表，为空时删除全部
	 * 
	 * @param context
	 * @param devJos
	 */
	public static void resetDevJos(Context context, DevJo[] devJos) {

		if (context != null) {
			// All device files are deleted before the new ones are saved, so a device missing from
			// devJos leaves no file behind. Null or empty input falls through to delAllDevJos.
			if(devJos != null && devJos.length > 0){
				// 重置缓存和SP
				CacheHelper.getInstance().set(KEY_DEV_BIND_JO_ARR, devJos);
				SPHelper.doDeleteAll(context, DevJo.class);
				SPHelper.doSaveAll(context, devJos);
			}else{
				delAllDevJos(context);
			}
		}
	}
	
	/**
	 * 删除所有设备绑定对象信息列表
	 * 
	 * @param context
	 */
	public static void delAllDevJos(Context context) {

		if (context != null) {
			// 先删除缓存和SP
			CacheHelper.getInstance().remove(KEY_DEV_BIND_JO_ARR);
			SPHelper.doDeleteAll(context, DevJo.class);
		}
	}
	
	/**
	 * 获取设备绑定对象信息对象
	 * 
	 * @param context
	 * @param id
	 * @return 已经缓存设备绑定对象信息对象
	 */
	public static DevJo getDevJo(Context context, String id) {

		DevJo res = null;
		if (context != null && id != null) {
			// 先取缓存信息
			DevJo[] devJos = (DevJo[]) CacheHelper.getInstance().get(KEY_DEV_BIND_JO_ARR);
			if(devJos != null && devJos.length > 0){
				for(DevJo devJo : devJos){
					// equals is called on device_id, so every non-null cached entry needs a
					// non-null device_id. A hit found in preferences is not added to the cached
					// array.
					if(devJo != null && devJo.device_id.equals(id)){
						res = devJo;
						break;
					}
				}
			}
			if (res == null) {
				// 再从SP中取
				res = SPHelper.doRead(context, id, DevJo.class);
			}
		}
		return res;
	}
	
	/**
	 * 更新一个设备绑定对象信息对象
	 * 
	 * @param context
	 */
	public static void updateDevJo(Context context, DevJo bindJo) {

		if (context != null && bindJo != null) {
			
			// 先取缓存信息
			DevJo[] devJos = (DevJo[]) CacheHelper.getInstance().get(KEY_DEV_BIND_JO_ARR);
			if (devJos != null && devJos.length > 0) {
				for(DevJo devJo : devJos){
					// An entry matches on either device_id or device_mac, so cached entries need
					// both non-null, and every match is updated, not only the first. The file is
					// saved from bindJo even when nothing was cached.
					if(devJo != null && (devJo.device_id.equals(bindJo.device_id) || devJo.device_mac.equals(bindJo.device_mac))){
						JoHelper.update(bindJo, devJo);
					}
				}
			}
			SPHelper.doSave(context, bindJo);
		}
	}
	
	/**
	 * 删除一个设备绑定对象信息对象
	 * 
	 * @param context
	 * @param delId
	 */
	public static void deleteDevJo(Context context, String delId) {

		if (context != null && delId != null) {
			// 先删除缓存和SP
			DevJo[] devJos = (DevJo[]) CacheHelper.getInstance().get(KEY_DEV_BIND_JO_ARR);
			if (devJos != null && devJos.length > 0) {
				DevJo[] newDevJos = PoHelper.delFromArray(devJos, delId);
				// A null array from delFromArray drops the key. The file for delId is deleted even
				// when the cache held nothing.
				if(newDevJos == null){
					CacheHelper.getInstance().remove(KEY_DEV_BIND_JO_ARR);
				}else{
					CacheHelper.getInstance().set(KEY_DEV_BIND_JO_ARR, newDevJos);
				}				
			}
			SPHelper.doDelete(context, DevJo.class, delId);
		}
	}

	public static void clearLogout(Context context) {
		/**
		 * 此处只需将用户、设备绑定关系清除SP和cache
		 */
		if (context != null) {

			// Login and user records are single files with no id; device bindings are one file per
			// device, so they need doDeleteAll. The avatar and device-view entries are cleared
			// only from memory.
			String id = LoginJo.class.getSimpleName();
			CacheHelper.getInstance().remove(id);
			SPHelper.doDelete(context, LoginJo.class);

			id = UserJo.class.getSimpleName();
			CacheHelper.getInstance().remove(id);
			SPHelper.doDelete(context, UserJo.class);

			SPHelper.doDeleteAll(context, DevJo.class);
			CacheHelper.getInstance().remove("KEY_USER_AVATAR");
			CacheHelper.getInstance().remove(PersistClient.KEY_DEV_BIND_JO_ARR);
			CacheHelper.getInstance().remove("KEY_DEVS_VO_ARR");
		}
	}


	/**
	 * 更新实例
	 * 
	 * @param context
	 * @param po
	 */
	public static void update(Context context, IBasePo po) {

		if (context != null && po != null) {
			// Cache key and file name come from the runtime class's simple name. doSave skips null
			// and empty-string fields, so a field cleared to null keeps its old stored value;
			// reset removes it.
			String id = po.getClass().getSimpleName();
			// 同步更新到缓存
			CacheHelper.getInstance().update(id, po);
			// 同步更新到SP
			SPHelper.doSave(context, po);
		}
	}

	/**
	 * 重置实例
	 * 
	 * @param context
	 * @param po
	 */
	public static void reset(Context context, IBasePo po) {

		if (context != null && po != null) {
			// Deleting the file before saving drops values for fields that are now null or empty,
			// which doSave alone would leave in place.
			String id = po.getClass().getSimpleName();
			// 同步更新到缓存
			CacheHelper.getInstance().set(id, po);
			// 同步更新到SP
			SPHelper.doDelete(context, po.getClass());
			SPHelper.doSave(context, po);
		}
	}

	/**
	 * 删除实例
	 * 
	 * @param context
	 * @param cls
	 */
	public static <T extends IBasePo> void delete(Context context, Class<T> cls) {

		if (context != null && cls != null) {
			String id = cls.getSimpleName();
			// 同步更新到缓存
			CacheHelper.getInstance().remove(id);
			// 同步更新到SP
			SPHelper.doDelete(context, cls);
		}
	}

	/**
	 * read实例
	 * 
	 * @param context
	 * @param cls
	 */
	public static <T extends IBasePo> T read(Context context, Class<T> cls) {

		IBasePo res = null;
		if (context != null) {
			// cls must be non-null. The file read is the one with no id, named after the
			// lower-cased class name, e.g. "userjo" for UserJo.
			String id = cls.getSimpleName();
			// 先从缓存中取
			res = (IBasePo) CacheHelper.getInstance().get(id);
			if (res == null) {
				// 再从SP中取
				res = SPHelper.doRead(context, cls);
				if (res != null) {
					CacheHelper.getInstance().set(id, res);
				}
			}
		}
		return (T) res;
	}
}
