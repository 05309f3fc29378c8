/*
 * Subclasses JCommonService and adds no members.
 */
package com.melnera.chameleonmuseum.push

import cn.jpush.android.service.JCommonService

public class JPushService : JCommonService() {}
