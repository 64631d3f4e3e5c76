/*
 * Supplies ViewerOpener as the PdfOpener, so files opened through this factory show in
 * X5FileActivity.
 */
package cn.valvofen.lib.pdf.view;

import cn.valvofen.lib.pdf.opener.OpenerFactory;
import cn.valvofen.lib.pdf.opener.PdfOpener;

/**
 * PDF打开器工厂
 */
public class PdfOpenerFactory implements OpenerFactory {

    @Override
    public PdfOpener createOpener() {
        return new ViewerOpener();
    }

}
