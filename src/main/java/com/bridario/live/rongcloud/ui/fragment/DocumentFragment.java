/*
 * Lists the current room's documents inside LiveShowActivity and opens a tapped one in place. PDFs
 * go to a PDFView; they are shown at once from a locally cached copy if one exists, then
 * downloaded again through OkGo, with each URL-to-local-path mapping saved in the "config"
 * SharedPreferences. Other types load in a ScrollWebView. A title bar shows the document name and,
 * for PDFs, the current page; its close button hides both viewers. The selected document mZd, the
 * rendered file and pageNumber are shared between the click handler, the download callbacks, the
 * PDF listeners and zoomPortraitAndLandscape, which the host calls when orientation changes.
 */
package com.bridario.live.rongcloud.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;
import com.shockwave.pdfium.PdfDocument;
import com.bridario.live.R;
import com.bridario.live.office.FileCallback;
import com.bridario.live.rongcloud.model.ZoomDoument;
import com.bridario.live.rongcloud.ui.LiveShowActivity;
import com.bridario.live.rongcloud.ui.widget.ScrollWebView;

import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DocumentFragment extends Fragment implements OnPageChangeListener, OnLoadCompleteListener {

    public static final String SAMPLE_FILE = "1.pdf";
    private static final String TAG = DocumentFragment.class.getSimpleName();
    private LiveShowActivity mActivity;
    private ListView lstDoc;
    private DocAdapter adapterDoc;
    private PDFView mPdfView;
    private TextView tvKong;
    private ZoomDoument mZd;
    MenuItem pageView;
    /**
     * The PDF last handed to display, either the cached copy or a finished download.
     */
    File file;
    private RelativeLayout mTitleRl;
    private TextView mCloseTv;
    private TextView mTitleTv;
    private ScrollWebView mWebView;
    private ProgressDialog mProgressDlg;
    /**
     * Maps each document URL to the absolute path of its last downloaded file.
     */
    private SharedPreferences sp;
    /**
     * Any extension containing "pdf" takes the PDFView path; everything else loads its URL in the
     * web view. Both paths show the title bar with the document's name.
     */
    public AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //点击项目
            mZd = adapterDoc.getList().get(position);
            if (mZd.getExt().contains("pdf")) {
                showPdf(mZd.getUrl(), mZd.getName());
                mTitleRl.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                mPdfView.setVisibility(View.VISIBLE);
                mTitleTv.setText(mZd.getName());
            } else {
                mTitleRl.setVisibility(View.VISIBLE);
                mWebView.loadPage(mZd.getUrl());
                mWebView.setVisibility(View.VISIBLE);
                mPdfView.setVisibility(View.GONE);
                mTitleTv.setText(mZd.getName());
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_document, container, false);
        // The dialog setup also reads SharedPreferences through mActivity, so it depends on
        // onAttach having run first.
        initPdfProgressDialog();
        lstDoc = (ListView) v.findViewById(R.id.lstDocument);
        tvKong = (TextView) v.findViewById(R.id.tvKong);
        List<ZoomDoument> lst = mActivity.getZoom().getDocuments();
        // For an empty or missing list, the title bar and viewer fields are never assigned and no
        // click listener is set. That leaves mZd null, which zoomPortraitAndLandscape checks.
        if (lst == null || lst.size() == 0) {
            tvKong.setVisibility(View.VISIBLE);
            lstDoc.setVisibility(View.GONE);
        } else {

            adapterDoc = new DocAdapter(mActivity, lst);
            lstDoc.setAdapter(adapterDoc);
            lstDoc.setOnItemClickListener(mOnItemClickListener);
            mTitleRl = (RelativeLayout) v.findViewById(R.id.title_rl);
            mCloseTv = (TextView) v.findViewById(R.id.close_tv);
            mTitleTv = (TextView) v.findViewById(R.id.title_tv);
            mWebView = (ScrollWebView) v.findViewById(R.id.webView);
            mPdfView = (PDFView) v.findViewById(R.id.pdfView);
            // Closing only hides the viewers; mZd and the loaded content stay.
            mCloseTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mTitleRl.setVisibility(View.GONE);
                    mWebView.setVisibility(View.GONE);
                    mPdfView.setVisibility(View.GONE);
                }
            });
            mWebView.setOnScrollChangedCallback(new ScrollWebView.OnScrollChangedCallback() {
                @Override
                public void onScroll(int dx, int dy) {

                }

                @Override
                public void onPageEnd(int l, int t, int oldl, int oldt) {

                }

                @Override
                public void onPageTop(int l, int t, int oldl, int oldt) {

                }
            });
            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    // Back walks the web view's history only while the host's current item is 2
                    // and there is history. Otherwise the key is left for others to handle.
                    if (mActivity.getCurrentItem() == 2 && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                        mWebView.goBack();
                        handled = true;
                    }

                    return handled;
                }
            });
        }
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mActivity = (LiveShowActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDestroy() {
        // The download's callbacks use this fragment's dialog and views.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    private void initPdfProgressDialog() {
        mProgressDlg = new ProgressDialog(getContext());
        mProgressDlg.setMessage("loading...");
        mProgressDlg.setCancelable(true);
        mProgressDlg.setCanceledOnTouchOutside(true);
        sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        Log.e("399", Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    private void doDownLoad(final String path){
        // The current time in milliseconds is passed to FileCallback as the name, so each download
        // is given a different one.
        String FileName = System.currentTimeMillis()+"";
        // A download still running for an earlier tap would show its document over this one.
        OkGo.getInstance().cancelTag(this);
        OkGo.<File>get(path)
                .tag(this)
                .execute(new FileCallback(FileName) {
                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        String localPath =file.getAbsolutePath();
                        // Saving the mapping lets the next showPdf for this URL open the file at
                        // once, before its download finishes.
                        sp.edit().putString(path,localPath).commit();
                        Log.e("399", "path: " + localPath);
                        // The newly downloaded file replaces any cached copy already shown,
                        // keeping the reader's current page.
                        openFileBySelect(file);
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        mProgressDlg.show();
                    }

                    @Override
                    public void onAfter(@Nullable File file, @Nullable Exception e) {
                        Log.e("399", "onAfter");
                        // The dialog is dismissed and reset to 0 after every request, whether it
                        // succeeded or failed.
                        mProgressDlg.dismiss();
                        mProgressDlg.setProgress(0);
                    }

                    @Override
                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        Log.e("399", "currentSize: " + currentSize + " totalSize: " + totalSize + " progress" + progress);
                        // progress is a fraction: 0.5 shows 50, while 0.95 gives 95, which is
                        // above 90 and dismisses the dialog before the download ends.
                        if (progress * 100 <= 90) {
                            mProgressDlg.setProgress((int) (progress * 100));
                        } else {
                            mProgressDlg.dismiss();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Log.e("399", "onError: " + e.getMessage());
                    }
                });
    }

    private void openFileBySelect(File sfile) {
        file = sfile;
        display(false);
    }

    /**
     * pageNumber is the current zero-based page. onPageChanged updates it and display uses it as
     * the starting page.
     */
    String pdfName = SAMPLE_FILE;
    Integer pageNumber = 0;


    protected void showPdf(String path, String fileName) {
        pdfName = fileName;
        // A newly chosen document opens at its first page; its own reload keeps the page.
        pageNumber = 0;
        // An empty default means no cached copy; a recorded path whose file is gone is ignored
        // too.
        String cachedPath = sp.getString(path, "");
        if (!TextUtils.isEmpty(cachedPath)) {
            File cachedFile = new File(cachedPath);
            if (cachedFile.exists()) {
                openFileBySelect(cachedFile);
            }
        }
        // Only exceptions thrown while starting the request land here; failures reported later go
        // to onError.
        try{
            doDownLoad( path);
        }catch (Exception e){
            mProgressDlg.dismiss();
        }
    }

    @Override
    public void loadComplete(int nbPages) {
        PdfDocument.Meta meta = mPdfView.getDocumentMeta();
        Log.e(TAG, "title = " + meta.getTitle());
        Log.e(TAG, "author = " + meta.getAuthor());
        Log.e(TAG, "subject = " + meta.getSubject());
        Log.e(TAG, "keywords = " + meta.getKeywords());
        Log.e(TAG, "creator = " + meta.getCreator());
        Log.e(TAG, "producer = " + meta.getProducer());
        Log.e(TAG, "creationDate = " + meta.getCreationDate());
        Log.e(TAG, "modDate = " + meta.getModDate());
    }




    /**
     * Rebuilds the PDFView from file at pageNumber, registering this fragment for load and page
     * events. Passing true restarts at the first page.
     */
    private void display(boolean jumpToFirstPage) {
        if (jumpToFirstPage) {
            pageNumber = 0;
        }

        try {
            mPdfView.fromFile(file)
                    .defaultPage(pageNumber)
                    .swipeHorizontal(false)
                    .enableAnnotationRendering(true)
                    .scrollHandle(new DefaultScrollHandle(mActivity))
                    .enableSwipe(true)
                    .onLoad(this)
                    .onPageChange(this)
                    .load();
            // The same 1.7 zoom that zoomPortraitAndLandscape applies in portrait.
            mPdfView.zoomTo(1.7f);
        } catch (Exception e) {
        }
    }


    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        if (mTitleTv != null)
            mTitleTv.setText(mZd.getName()+"  " + String.format("%s / %s", page + 1, pageCount));
    }

    /**
     * Acts only once a PDF has been chosen: portrait zooms to 1.7 and landscape to 5. Other
     * orientations and non-PDF documents are left unchanged.
     */
    public void zoomPortraitAndLandscape(int orientation) {
        if (mZd == null) return;
        if (mZd.getExt().contains("pdf")) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mPdfView.zoomTo(1.7f);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mPdfView.zoomTo(5f);
            }
        }
    }
}
