/*
 * Wraps the HciCloudHwr handwriting engine for a search box. It initializes the engine once,
 * probes it with a test stroke, recognizes stroke arrays on worker threads, and shows the
 * candidates as tappable text views. Results are posted to the main thread through handler.
 * recogSequence ties each result to the request that made it, so only the newest is shown, and
 * release() bumps it to drop pending results. The two flags and recogSequence are accessed under
 * the instance lock; views are touched only in posted runnables and click handlers.
 */
package com.kk.dict.hci;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sinovoice.hcicloudsdk.api.hwr.HciCloudHwr;
import com.sinovoice.hcicloudsdk.common.HciErrorCode;
import com.sinovoice.hcicloudsdk.common.hwr.HwrConfig;
import com.sinovoice.hcicloudsdk.common.hwr.HwrRecogResult;
import com.sinovoice.hcicloudsdk.common.hwr.HwrRecogResultItem;

import java.util.ArrayList;
import java.util.List;

public class HciCloudHwrHelper {

    private static final String TAG = "HciCloudHwrHelper";

    /** 测试识别用的笔迹: 一横 ("一"), 结束标记 -1,0 / -1,-1 */
    private static final short[] TEST_STROKE = new short[]{
            20, 100, 60, 100, 100, 100, 140, 100, 180, 100, -1, 0, -1, -1};

    private static final int CANDIDATE_TEXT_SIZE_SP = 24;
    private static final int CANDIDATE_PADDING_DP = 12;

    private static HciCloudHwrHelper instance;

    /**
     * Bound to the main looper, so posted result runnables update views on the UI thread while
     * recognition runs on worker threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Context context;
    private EditText inputView;
    private LinearLayout candidateLayout;
    private TextView promptView;
    private boolean initialized;
    /**
     * True after a successful init, until release() or a failed testHwr; while it is false,
     * startHwr skips the engine.
     */
    private boolean available;
    /** 每次识别的序号, 只显示最近一次识别的结果 */
    private int recogSequence;

    public static synchronized HciCloudHwrHelper getInstance() {
        if (instance == null) {
            instance = new HciCloudHwrHelper();
        }
        return instance;
    }

    private HciCloudHwrHelper() {
    }

    /**
     * 初始化引擎并记下显示结果的控件; 可在工作线程中调用, 这里不操作控件
     *
     * @return HciErrorCode.HCI_ERR_NONE (0) 表示成功
     */
    public synchronized int init(Context context, EditText inputView, LinearLayout candidateLayout,
                                 TextView promptView) {
        // The views are replaced on every call, even when the engine is already up, so results go
        // to the most recently passed views; the context is kept as the application context.
        this.context = context.getApplicationContext();
        this.inputView = inputView;
        this.candidateLayout = candidateLayout;
        this.promptView = promptView;
        if (initialized) {
            return HciErrorCode.HCI_ERR_NONE;
        }
        int errorCode = HciCloudHwr.hciHwrInit(HciConst.getHwrInitConfig(this.context));
        if (errorCode == HciErrorCode.HCI_ERR_NONE) {
            initialized = true;
            available = true;
        } else {
            Log.e(TAG, "hciHwrInit failed: " + errorCode);
        }
        return errorCode;
    }

    public synchronized void release() {
        // Incrementing first makes any result already posted fail the sequence check in
        // showCandidates.
        recogSequence++;
        if (initialized) {
            int errorCode = HciCloudHwr.hciHwrRelease();
            if (errorCode != HciErrorCode.HCI_ERR_NONE) {
                Log.e(TAG, "hciHwrRelease failed: " + errorCode);
            }
            initialized = false;
        }
        available = false;
    }

    /**
     * 用一笔测试笔迹试识别一次, 确认引擎可用; 不可用时之后的识别直接提示无结果
     */
    public void testHwr(final HwrConfig config) {
        if (!initialized) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HwrRecogResult result = new HwrRecogResult();
                int errorCode = HciCloudHwr.hciHwrRecog(TEST_STROKE, config.getStringConfig(), result);
                synchronized (HciCloudHwrHelper.this) {
                    // Requiring initialized keeps a test that finishes after release() from
                    // marking the engine usable again.
                    available = initialized && errorCode == HciErrorCode.HCI_ERR_NONE;
                }
                Log.d(TAG, "testHwr: code " + errorCode + ", " + result.getResultItemList().size() + " candidates");
            }
        }, "HwrTest").start();
    }

    /**
     * 识别一组笔迹 (x,y 坐标对, 每笔以 -1,0 结束, 全部以 -1,-1 结束), 结果显示在候选栏
     */
    public void startHwr(final HwrConfig config, final short[] strokes) {
        // Null or empty input returns without touching the candidate bar or the sequence.
        if (strokes == null || strokes.length == 0) {
            return;
        }
        final int sequence;
        final boolean ready;
        synchronized (this) {
            // Sequence and readiness are read under one lock, so a concurrent release() either
            // comes first (not ready) or later invalidates this sequence.
            sequence = ++recogSequence;
            ready = initialized && available;
        }
        if (!ready) {
            // An unready engine still posts an empty result, which clears the bar and shows the
            // prompt.
            showCandidates(sequence, new ArrayList<String>());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HwrRecogResult result = new HwrRecogResult();
                int errorCode = HciCloudHwr.hciHwrRecog(strokes, config.getStringConfig(), result);
                List<String> candidates = new ArrayList<String>();
                if (errorCode == HciErrorCode.HCI_ERR_NONE) {
                    for (HwrRecogResultItem item : result.getResultItemList()) {
                        // Null and empty strings are skipped; a failed recognition posts an empty
                        // list, the same as no candidates.
                        if (item.getResult() != null && item.getResult().length() > 0) {
                            candidates.add(item.getResult());
                        }
                    }
                } else {
                    Log.e(TAG, "hciHwrRecog failed: " + errorCode);
                }
                showCandidates(sequence, candidates);
            }
        }, "HwrRecog").start();
    }

    private void showCandidates(final int sequence, final List<String> candidates) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (HciCloudHwrHelper.this) {
                    // Only this comparison holds the lock; the view work below runs on the main
                    // thread without it. Example: if request 6 is issued before result 5 is shown,
                    // 5 != 6 and result 5 is dropped.
                    if (sequence != recogSequence) {
                        return;
                    }
                }
                if (candidateLayout == null) {
                    return;
                }
                candidateLayout.removeAllViews();
                for (String candidate : candidates) {
                    candidateLayout.addView(createCandidateView(candidate));
                }
                if (promptView != null) {
                    promptView.setVisibility(candidates.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private TextView createCandidateView(final String candidate) {
        TextView view = new TextView(candidateLayout.getContext());
        view.setText(candidate);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, CANDIDATE_TEXT_SIZE_SP);
        view.setGravity(Gravity.CENTER);
        // Converts dp to pixels: 12 dp at density 2.0 gives 24 px of left and right padding.
        int padding = Math.round(CANDIDATE_PADDING_DP
                * candidateLayout.getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitCandidate(candidate);
            }
        });
        return view;
    }

    /**
     * 把选中的候选字写入搜索框的光标处, 并清空候选栏
     */
    private void commitCandidate(String candidate) {
        if (inputView != null) {
            Editable text = inputView.getText();
            // A selection of -1 is clamped to 0, inserting at the start. min and max handle a
            // selection made backwards, and a selected range is replaced by the candidate.
            int start = Math.max(inputView.getSelectionStart(), 0);
            int end = Math.max(inputView.getSelectionEnd(), 0);
            text.replace(Math.min(start, end), Math.max(start, end), candidate);
        }
        candidateLayout.removeAllViews();
        if (promptView != null) {
            promptView.setVisibility(View.VISIBLE);
        }
    }
}
