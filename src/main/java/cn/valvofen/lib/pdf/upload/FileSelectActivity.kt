/*
 * Lets the user pick one file from device storage and returns it to the calling screen. onCreate
 * reads the bidId and subType extras, binds the views, then starts processExtraData.
 * processExtraData walks the storage tree on a background thread through getFileSort and getFiles,
 * filling fileArrayList. It then shows that list through UploadLogsAdapter on the main thread. A
 * row click records selectPosition, and upFile turns that entry into a URI plus extras passed to
 * setResult. fileArrayList and selectPosition are the state shared by the scan, the adapter and
 * upFile.
 */
package cn.valvofen.lib.pdf.upload

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.annotation.Keep
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.talrolor.lib.util.app.AppContext
import cn.talrolor.lib.util.base.ThreadUtils
import cn.talrolor.lib.util.io.FileUtils
import cn.talrolor.lib.util.system.DevicesUtils
import cn.talrolor.lib.util.date.DateUtils
import cn.talrolor.lib.util.ui.MessageDialog
import cn.talrolor.lib.widget.loading.LoadingView
import cn.valvofen.lib.pdf.R
import cn.valvofen.lib.pdf.model.SelectFileBean

import com.umeng.socialize.utils.DeviceConfigInternal

import java.io.File
import java.util.Collections

@Keep
class FileSelectActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * The adapter receives this same list instance as mList, so an index set by a row click also
     * indexes this list in upFile.
     */
    private val fileArrayList = ArrayList<SelectFileBean>()
    private val mContext: FileSelectActivity = this
    /**
     * The value -1 means nothing is chosen yet, and upFile then shows a prompt instead of
     * returning a result. A row click sets it to that row's adapter position.
     */
    internal var selectPosition = -1
    internal lateinit var uploadLogsRecycleView:RecyclerView
    internal lateinit var layout_submit_tv:TextView
    internal lateinit var layout_back_iv:ImageView
    internal lateinit var lib_loading:LoadingView
    private lateinit var bidId:String
    /**
     * The value "2" makes getFiles keep .xazst, .XAZST and .pdf files and makes rows use the
     * download icon. Any other value keeps .xat and .XAT files, including "" when the extra is
     * absent.
     */
    private lateinit var subType:String

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.layout_submit_tv->upFile()
            R.id.layout_back_iv->finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DevicesUtils.initWindow(this)
        // The extras are read first because getFiles and the adapter read subType during the scan
        // that processExtraData starts.
        bidId=intent.getStringExtra("bidId")
        subType=intent.getStringExtra("subType") ?: ""
        setContentView(R.layout.lib_file_select)
        // initView must run before processExtraData because processExtraData touches the lateinit
        // view fields right away.
        initView()
        processExtraData()
    }

    private fun initView(){
        uploadLogsRecycleView = findViewById(R.id.file_rv)
        layout_submit_tv = findViewById(R.id.layout_submit_tv)
        layout_back_iv = findViewById(R.id.layout_back_iv)
        lib_loading = findViewById(R.id.lib_loading)
        layout_back_iv.setOnClickListener(this)
        layout_submit_tv.setOnClickListener(this)
        val layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        uploadLogsRecycleView.layoutManager = layoutManager
    }

    /**
     * Shows the loading view and chooses a root directory to scan. The full recursive scan runs
     * off the main thread, and only the view changes are posted back to the main thread.
     */
    private fun processExtraData() {
        lib_loading.visibility = View.VISIBLE
        val path: String
        // If external storage is mounted, its root is scanned. Otherwise the data directory is
        // scanned.
        val sdcardExist = (Environment.getExternalStorageState()
                == android.os.Environment.MEDIA_MOUNTED)
        path = if (sdcardExist) {
            android.os.Environment.getExternalStorageDirectory().absolutePath
        } else {
            android.os.Environment.getDataDirectory().absolutePath
        }

        ThreadUtils.runInBackground {
            val files: List<File> = getFileSort(path)
            // When nothing matches, only null_rl is shown and the loading view hidden, and no
            // adapter is attached.
            if (files.isNotEmpty()){
                for (file in files) {
                    fileArrayList.add(SelectFileBean(false,file,file.name))
                }
                ThreadUtils.runOnMainThread {
                    lib_loading.visibility = View.GONE
                    if (fileArrayList.isNotEmpty()) {
                        findViewById<RelativeLayout>(R.id.null_rl).visibility = View.GONE
                        uploadLogsRecycleView.visibility = View.VISIBLE
                        val adapter = UploadLogsAdapter(fileArrayList,mContext)
                        uploadLogsRecycleView.adapter = adapter
                    } else {
                        findViewById<RelativeLayout>(R.id.null_rl).visibility = View.VISIBLE
                        uploadLogsRecycleView.visibility = View.GONE
                    }
                }
            } else ThreadUtils.runOnMainThread {//无满足条件的文件
                findViewById<RelativeLayout>(R.id.null_rl).visibility = View.VISIBLE
                lib_loading.visibility = View.GONE
            }
        }
    }

    /**
     * 上传文件
     */
    private fun upFile() {
        if(selectPosition!=-1){
            val file: File
            // A .xat file is renamed without the suffix before it is returned. removeSuffix drops
            // only the trailing ".xat", for example "/sd/a.xat" becomes "/sd/a". A name
            // ending in ".XAT" does not match here, so that file is returned unchanged.
            file = if (fileArrayList[selectPosition].file.absolutePath.endsWith(".xat")) {
                val orgFile = File(fileArrayList[selectPosition].file.absolutePath)
                val newFile = File(fileArrayList[selectPosition].file.absolutePath.removeSuffix(".xat"))
                orgFile.renameTo(newFile)
                newFile
            } else {
                fileArrayList[selectPosition].file
            }
            val data = Intent()
            // From API 24 (N), a content URI is built through FileProvider with the authority
            // packageName + ".fileProvider". getUriForFile throws IllegalArgumentException if no
            // provider matches that authority or the file lies outside its configured paths. Older
            // versions get a plain file URI.
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    DeviceConfigInternal.context,
                    AppContext.getContext().applicationInfo.packageName + ".fileProvider", file
                )
            } else {
                Uri.fromFile(file)
            }
            data.data = uri
            // The caller gets back the absolute path of the returned file (after any rename) along
            // with the bidId and subType it sent in.
            data.putExtra("path", file.absolutePath)
            data.putExtra("bidId",bidId)
            data.putExtra("subType",subType)
            // The result is set only after a file is chosen, and finish returns control to the
            // caller immediately.
            setResult(RESULT_OK, data)
            finish()
        }else{
            MessageDialog.show(this,"请选择一个文件",false)
        }
    }

    // 文件排序
    fun getFileSort(path: String): List<File> {
        // Builds a fresh list through getFiles, then sorts it in place with
        // LastModifiedComparator.instance. The order therefore depends on that comparator.
        var list: MutableList<File> = ArrayList()
        list = getFiles(path, list)
        Collections.sort(list,LastModifiedComparator.instance)
        return list
    }

    // 得到一个目录所有满足条件的文件
    fun getFiles(realpath: String, files: MutableList<File>): MutableList<File> {
        val realFile = File(realpath)
        if (realFile.isDirectory) {
            // 无读取权限的目录返回 null
            val subFiles = realFile.listFiles() ?: return files
            for (file in subFiles) {
                if (file.isDirectory) {
                    // The returned value is ignored because the recursive call adds to the same
                    // list.
                    getFiles(file.absolutePath, files)
                } else {
                    if(subType=="2"){
                        if (file.isFile) {
                            val tempName = file.name
                            // The `or` operator evaluates all three endsWith checks, and a match
                            // on any one of them keeps the file.
                            if (tempName.endsWith(".xazst") or tempName.endsWith(".XAZST") or tempName.endsWith(".pdf")) {
                                files.add(file)
                            }
                        }
                    }else{
                        if (file.isFile) {
                            val tempName = file.name
                            if (tempName.endsWith(".xat") or tempName.endsWith(".XAT")) {
                                files.add(file)
                            }
                        }
                    }
                }
            }
        }
        return files
    }


    /**
     * 得到一个目录下的所有xat文件包含子目录内文件
     */
    fun getAllFiles(dirPath: String) {
        ThreadUtils.runInBackground(Runnable {
            Log.d("文件列表", dirPath)
            try {
                val dir = File(dirPath)
                // A missing directory or a null listFiles result, which can come from lacking read
                // permission, ends this call quietly.
                if (!dir.exists()) {
                    //判断是否存在目录
                    return@Runnable
                }
                val files = dir.listFiles()
                if (files == null) {
                    return@Runnable
                    //判断权限
                }
                for (file in files) {
                    if (file.isFile) {
                        val tempName = file.name
                        if (tempName.endsWith(".xat") or tempName.endsWith(".XAT")) {
                            fileArrayList.add(SelectFileBean(false, file, tempName))
                        }
                    }
                    if (file.isDirectory) {
                        getAllFiles(file.absolutePath)
                    }
                }
                // Each call, one per directory visited, posts its own refresh 200 ms later. A
                // nested tree therefore rebuilds the adapter several times over the growing list.
                AppContext.getMainHandler().postDelayed({
                    if (fileArrayList.isNotEmpty()) {
                        findViewById<RelativeLayout>(R.id.null_rl).visibility = View.GONE
                        uploadLogsRecycleView.visibility = View.VISIBLE
                        val adapter = UploadLogsAdapter(fileArrayList,mContext)
                        uploadLogsRecycleView.adapter = adapter
                    } else {
                        findViewById<RelativeLayout>(R.id.null_rl).visibility = View.VISIBLE
                        uploadLogsRecycleView.visibility = View.GONE
                    }
                }, 200)
            } catch (e: Exception) {
            }
        })
    }


    /**
     * Binds each SelectFileBean to a row with its name, size, date, checkbox and icon, and keeps
     * the single selection through the isCheck flags and selectPosition.
     */
    @Keep
    private inner class UploadLogsAdapter(
        internal var mList: ArrayList<SelectFileBean>,
        var context: Context
    ) : RecyclerView.Adapter<UploadLogsAdapter.MyViewHolder>() {


        @Keep
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var item_ll: LinearLayout = itemView.findViewById(R.id.item_ll)
            var item_cb: CheckBox = itemView.findViewById(R.id.item_cb)
            var lib_file_icon: ImageView = itemView.findViewById(R.id.lib_file_icon)
            var item_name_tv: TextView = itemView.findViewById(R.id.item_name_tv)
            var item_size_tv: TextView = itemView.findViewById(R.id.item_size_tv)
            var item_time_tv: TextView = itemView.findViewById(R.id.item_time_tv)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_file, parent, false)
            )
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            try{
                Log.d("文件名称", mList[position].name)
                // The replace call removes ".xat" anywhere in the name, not only at the end. For
                // example, "a.xat" is shown as "名称:a".
                holder.item_name_tv.text = StringBuilder().append("名称:").append(mList[position].name.replace(".xat","")).toString()
                val date1: String = DateUtils.formatDate(DateUtils.getFileDate(fileArrayList[position].file))
                Log.d("文件时间", date1)
                holder.item_size_tv.text = FileUtils.getReadableFileSize(fileArrayList[position].file.length())
                holder.item_time_tv.text = date1
                holder.item_cb.isChecked = mList[position].isCheck
                // The background follows isCheck, so after notifyDataSetChanged only the selected
                // row gets the checked background.
                if (mList[position].isCheck) {
                    holder.item_ll.setBackgroundResource(R.drawable.lib_select_check_file_bg)
                } else {
                    holder.item_ll.setBackgroundResource(R.drawable.lib_select_file_bg)
                }
                if(subType=="2"){
                    holder.lib_file_icon.setImageResource(R.drawable.lib_down_file_icon)
                }else{
                    holder.lib_file_icon.setImageResource(R.drawable.xat_icon)
                }
                // A click sets isCheck to true for the clicked position and false for every other
                // entry, so at most one entry stays checked. It stores that position in
                // selectPosition, then rebinds all rows so the checkboxes and backgrounds match.
                holder.itemView.setOnClickListener {
                    for (i in mList.indices) {
                        if (i == position) {
                            mList[i].isCheck = true
                            selectPosition = position
                        } else {
                            mList[i].isCheck = false
                        }
                    }
                    notifyDataSetChanged()
                }
            }catch (e:Exception){
                Log.d("刷新报错","刷新报错")
            }
        }

        /**
         * The count comes from mList, the same list the scan filled.
         */
        override fun getItemCount(): Int {
            return mList.size
        }
    }
}
