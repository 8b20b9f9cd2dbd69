package com.ixlavia.easyexam.app

import android.content.Context
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.blankj.utilcode.util.GsonUtils
import com.ixlavia.easyexam.data.bean.JPushBean
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 推送自定义消息：the message body is JSON; its operType goes to the exam monitor on "OperType".
 */
class PushMessageReceiver : JPushMessageReceiver() {

    override fun onMessage(context: Context?, customMessage: CustomMessage?) {
        super.onMessage(context, customMessage)
        val bean = GsonUtils.fromJson(customMessage?.message, JPushBean::class.java) ?: return
        LiveEventBus.get<String>("OperType").post(bean.operType)
    }
}
