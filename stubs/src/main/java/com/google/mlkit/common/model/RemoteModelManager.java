// Stand-in for ML Kit's model manager (com.google.mlkit:common, not served by any registry). There
// is no model to fetch: a "download" marks the model's language tag as downloaded, in memory, for
// as long as the process lives.
package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.digitalink.DigitalInkRecognitionModel;

import java.util.HashSet;
import java.util.Set;

public class RemoteModelManager {
    private static final RemoteModelManager sInstance = new RemoteModelManager();

    private final Set<String> mDownloaded = new HashSet<>();

    public static RemoteModelManager getInstance() {
        return sInstance;
    }

    public Task<Boolean> isModelDownloaded(DigitalInkRecognitionModel model) {
        return Tasks.forResult(mDownloaded.contains(model.getModelIdentifier().getLanguageTag()));
    }

    public Task<Void> download(DigitalInkRecognitionModel model, DownloadConditions conditions) {
        mDownloaded.add(model.getModelIdentifier().getLanguageTag());
        return Tasks.forResult(null);
    }
}
