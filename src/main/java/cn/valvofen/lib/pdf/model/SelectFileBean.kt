package cn.valvofen.lib.pdf.model

import android.support.annotation.Keep

import java.io.File

/**
 * 文件选择列表的一项: 是否选中, 文件, 显示名称
 */
@Keep
class SelectFileBean(var isCheck: Boolean, val file: File, val name: String)
