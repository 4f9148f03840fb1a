/*
 * Java binding for native face-set storage: its methods create, drop, query, count, insert into or
 * delete from a named face set. The constructor runs BizDataInit before any of them.
 */
package com.hj.jni.utils;

import com.hj.biz.bean.BizFaceBean;
import com.hj.biz.bean.CompareFilter;

public class FaceBiz {
	public FaceBiz() {
		this.BizDataInit();
	}

	public native String HJFaceSetBuild(String faceSetName);

	public native String HJDropFaceSet(String faceSetName);

	public native int HJDelFaceFromSet(String faceSetName, String face_id);

	public native String HJQryFaceFromSet(String faceSetName, CompareFilter filter, BizFaceBean face);

	/**
	 * This overload pages results with offset and limit instead of taking a CompareFilter.
	 */
	public native String HJQryFaceFromSet(int offset, int limit, String faceSetName, BizFaceBean faceBean);

	public native String HJQryFaceNum(String faceSetName);

	public native String HJInsertFaceToSet(String faceSetName, BizFaceBean faceBean);

	public native String BizDataInit();

}
