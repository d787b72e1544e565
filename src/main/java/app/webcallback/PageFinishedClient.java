package app.webcallback;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import tortafen.octomobsdk.TortaFen;

/**
 * Обёртка для обратного вызова, когда страница была полностью загружена.
 */
public final class PageFinishedClient extends WebViewClient {

    public final HtmlGameDialog owner;

    /**
     * Вызывается, когда страница была полностью загружена.
     *
     * @param view webview
     * @param url Адрес
     */
    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The callback is read on every call, so one set or cleared on the owner after
        // construction takes effect. Null means nothing is reported.
        TortaFen.TortaFenHTMLCallBack callback = owner.callback;
        if (callback != null) {
            callback.onPageFinished(url);
        }
    }

    /**
     * @param owner Родительский класс
     */
    public PageFinishedClient(HtmlGameDialog owner) {
        super();
        this.owner = owner;
    }
}
