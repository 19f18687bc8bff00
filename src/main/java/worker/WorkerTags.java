/*
 * Holds one log tag, built once in the static initializer by passing "ConstraintTrkngWrkr" to
 * WorkManager's Logger.tagWithPrefix.
 */
package worker;

import kotlin.jvm.internal.Intrinsics;

import androidx.work.Logger;

// 约束跟踪 Worker 使用的日志标签。
public abstract class WorkerTags
{
    public static final String TAG;

    static {
        final String tagWithPrefix = Logger.tagWithPrefix("ConstraintTrkngWrkr");
        Intrinsics.checkExpressionValueIsNotNull(tagWithPrefix, "tagWithPrefix(\"ConstraintTrkngWrkr\")");
        TAG = tagWithPrefix;
    }
}
