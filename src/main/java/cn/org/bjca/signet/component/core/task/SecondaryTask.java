package cn.org.bjca.signet.component.core.task;

import android.app.Activity;
import android.os.Handler;

import cn.org.bjca.signet.component.core.base.SignetException;
import cn.org.bjca.signet.component.core.util.StringUtil;

/**
 * The handwritten signature the seal plug-in drew (a Base64 image) becomes the user's: the signing
 * server keeps it (user/sealImage) and so does the store (_HANDWRITE_IMG, what getSignImage
 * returns); then success (2022).
 */
public class SecondaryTask extends BaseTask {

  private final String image;

  public SecondaryTask(Activity activity, Handler handler, String image) {
    super(activity, handler);
    this.image = image;
  }

  @Override
  protected void execute() throws Exception {
    if (StringUtil.isEmpty(image)) {
      throw new SignetException("0x12200001", "参数不能为空");
    }
    callServer("user/sealImage", body("msspId", msspId(), "image", image));
    store().putValue(msspId(), "_HANDWRITE_IMG", image);
    send(2022, "成功");
  }
}
