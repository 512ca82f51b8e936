package com.feelingk.lguiab;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.feelingk.lguiab.vo.IAPLibSetting;
import com.feelingk.lguiab.vo.ProductItemInfo;
import com.feelingk.lguiab.vo.UseItemInfo;

import java.util.List;

/**
 * Stand-in for the LG U+ store's in-app purchase screen. The store is not here: its purchase
 * dialog is answered on the main thread as cancelled (unpaid), unless a test sets {@link #paid};
 * then the purchase completes and the dialog is clicked away.
 */
public class LguIAPLib extends Activity {
    /** Whether the store takes payment; only tests set it. */
    public static boolean paid = false;

    private IAPLibSetting setting;

    public interface OnClientListener {
        boolean lguIABonItemQueryComplete();

        void lguIABonItemPurchaseComplete();

        void lguIABonError(int resultCode, int status);

        void lguIABonWholeQuery(List<ProductItemInfo> productList);

        void lguIABonItemUseQuery(UseItemInfo useItem);

        void lguIABonItemAuthInfo(ProductItemInfo productItem);

        void lguIABonDlgPurchaseCancel();

        void lguIABonDlgClick();
    }

    public void LguIAPLibInit(IAPLibSetting setting) {
        this.setting = setting;
    }

    public void lguIABpopPurchaseDlg(Activity activity, String appId, final String pid, String bpUri, String bpData,
            final IAPLibSetting setting) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnClientListener listener = setting.listener;
                if (LguIAPLib.this.setting == null || pid == null) {
                    listener.lguIABonError(-1, 0);
                } else if (paid) {
                    listener.lguIABonItemPurchaseComplete();
                    listener.lguIABonDlgClick();
                } else {
                    listener.lguIABonDlgPurchaseCancel();
                }
            }
        });
    }
}
