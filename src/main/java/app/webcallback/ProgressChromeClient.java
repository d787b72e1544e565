package app.webcallback;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import tortafen.octomobsdk.TortaFen;

/**
 * Обёртка для обратного вызова изменения % загрузки страницы.
 */
public final class ProgressChromeClient extends WebChromeClient {

    public final HtmlGameDialog owner;

    /**
     * Вызывается, когда изменяется прогресс загрузки страницы.
     *
     * @param view webview
     * @param newProgress новый % загрузки страницы
     */
    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The callback is read fresh each time. A null callback is skipped.
        TortaFen.TortaFenHTMLCallBack callback = owner.callback;
        if (callback != null) {
            callback.onProgressChanged(newProgress);
        }
        // At 100% the page is also reported as finished, with the view's current URL, or null when
        // there is no view.
        if (newProgress == 100) {
            TortaFen.TortaFenHTMLCallBack finishedCallback = owner.callback;
            if (finishedCallback != null) {
                finishedCallback.onPageFinished(view != null ? view.getUrl() : null);
            }
        }
    }

    /**
     * @param owner Родительский класс
     */
    public ProgressChromeClient(HtmlGameDialog owner) {
        super();
        this.owner = owner;
    }
}
