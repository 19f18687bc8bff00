package app.ui.rounding;

import app.graphics.PathCallback;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * Builds a rounded-rectangle outline from four corner curves joined by straight edges; corner
 * index 0 is top-right, then clockwise through bottom-right, bottom-left and top-left. All scratch
 * objects are reused, so one instance must not build two paths at once.
 */
public final class RoundedRectPathBuilder {
    public final CallActionListener[] cornerCurves    = new CallActionListener[4];
    public final Matrix[]            cornerMatrices   = new Matrix[4];
    public final Matrix[]            edgeMatrices     = new Matrix[4];
    public final PointF              tempPoint        = new PointF();
    public final Path                edgePath         = new Path();
    public final Path                clipPath         = new Path();
    public final boolean             clipEnabled;
    public final CallActionListener            tempCurve        = new CallActionListener();
    public final float[]             tempPoints       = new float[2];
    public final float[]             tempPoints2      = new float[2];
    public final Path                curvePath        = new Path();
    public final Path                scratchPath      = new Path();

    public RoundedRectPathBuilder() {
        clipEnabled = true;
        for (int i = 0; i < 4; i++) {
            cornerCurves[i]  = new CallActionListener();
            cornerMatrices[i] = new Matrix();
            edgeMatrices[i]   = new Matrix();
        }
    }

    /**
     * Overwrites output, and when callback is non-null, fills the drawable's corner and edge
     * shadow arrays at indices 0 to 3 and clears bits 0 to 7 of its incompatible-ops set.
     */
    public final void buildPath(
            AppLogger corner,     // shape config
            float radius,
            RectF bounds,
            PathCallback callback,
            Path output
    ) {

        // Reset outputs
        output.rewind();
        edgePath.rewind();
        clipPath.rewind();
        // The bounds rectangle is subtracted from edge geometry that overlaps a corner, so it must
        // be rebuilt for each call.
        clipPath.addRect(bounds, Path.Direction.CW);

        //------------------------------------------------------------
        // STEP 1 — BUILD CORNER CURVES AND MATRICES
        //------------------------------------------------------------
        for (int i = 0; i < 4; i++) {
            PhoneNumberFormatter cornerValue = switch (i) {
                case 0 -> corner.topRightCornerSize;
                case 1 -> corner.bottomRightCornerSize;
                case 2 -> corner.bottomLeftCornerSize;
                case 3 -> corner.topLeftCornerSize;
                default -> corner.topRightCornerSize;
            };

            app.common.CallStateListener cornerOp = switch (i) {
                case 0 -> corner.topRightCorner;
                case 1 -> corner.bottomRightCorner;
                case 2 -> corner.bottomLeftCorner;
                case 3 -> corner.topLeftCorner;
                default -> corner.topRightCorner;
            };

            CallActionListener curve = cornerCurves[i];
            cornerOp.getCornerPath(radius, cornerValue.getCornerSize(bounds), curve);

            // Each corner's local frame is rotated a further quarter turn: corner 0 uses 90
            // degrees, corner 1 uses 180, corner 2 uses 270 and corner 3 uses 0.
            float rotationCount  = (i + 1) % 4;
            float startAngle = rotationCount * 90;

            cornerMatrices[i].reset();

            // Translate to the corner position
            PointF point = tempPoint;
            switch (i) {
                case 0:  point.set(bounds.right, bounds.top);     break;
                case 1:  point.set(bounds.right, bounds.bottom);  break;
                case 2:  point.set(bounds.left,  bounds.bottom);  break;
                case 3:  point.set(bounds.left,  bounds.top);     break;
            }
            cornerMatrices[i].setTranslate(point.x, point.y);
            cornerMatrices[i].preRotate(startAngle);

            // The edge after this corner starts at the corner curve's end point
            tempPoints[0] = curve.endX;
            tempPoints[1] = curve.endY;
            cornerMatrices[i].mapPoints(tempPoints);


            edgeMatrices[i].reset();
            // The edge frame starts at the mapped end of this corner's curve and shares its
            // rotation, so a line along local X runs toward the next corner.
            edgeMatrices[i].setTranslate(tempPoints[0], tempPoints[1]);
            edgeMatrices[i].preRotate(startAngle);

        }

        //------------------------------------------------------------
        // STEP 2 — MOVE TO FIRST POINT, DRAW CORNER ARCS + EDGE LINES
        //------------------------------------------------------------
        // We'll accumulate the total rectangle path in `output`
        // and the clipped edges in `edgePath`.
        for (int i = 0; i < 4; i++) {
            CallActionListener curve = cornerCurves[i];

            // Map the “from” point for this corner
            tempPoints[0] = curve.startX;
            tempPoints[1] = curve.startY;
            cornerMatrices[i].mapPoints(tempPoints);

            // Only the first corner starts a new contour; later corners join the previous edge
            // with a line so the outline stays one closed contour.
            if (i == 0) { output.moveTo(tempPoints[0], tempPoints[1]); }
            else        { output.lineTo(tempPoints[0], tempPoints[1]); }

            // Draw the corner arc into `output`
            cornerCurves[i].applyToPath(cornerMatrices[i], output);

            // Record the corner's shadow operations if a callback is given
            if (callback != null) {
                CallActionListener            shadowCurve = cornerCurves[i];
                Matrix matrix      = cornerMatrices[i];

                BitSet shadowFlags = ((RoundedShapeDrawable) callback.drawable).incompatibleShadowOps;
                shadowFlags.set(i, false);

                // Copy the corner's operations into a new object, store in the corner array
                ContactDetailsCallbacks[] shadowArray = ((RoundedShapeDrawable) callback.drawable).cornerShadowOperations;
                // The operation list and matrix are copied so that later rebuilds of the reused
                // curve and matrix do not change the stored shadow.
                shadowCurve.addConnectingShadow(shadowCurve.currentShadowAngle);
                Matrix copy     = new Matrix(matrix);
                ArrayList opClone = new ArrayList<>(shadowCurve.shadowOperations);

                shadowArray[i] = new MatrixShadowOperation(opClone, copy);
            }

            // Now draw the straight edge to the next corner
            CallActionListener curve1 = cornerCurves[(i + 1) % 4];
            tempPoints[0] = curve.endX;
            tempPoints[1] = curve.endY;
            cornerMatrices[i].mapPoints(tempPoints);

            tempPoints2[0] = curve1.startX;
            tempPoints2[1] = curve1.startY;
            cornerMatrices[(i + 1) % 4].mapPoints(tempPoints2);

            float linePos = (float) Math.hypot(tempPoints[0] - tempPoints2[0], tempPoints[1] - tempPoints2[1]);
            // Shortening the edge by 0.001 and clamping it at zero keeps touching or overlapping
            // corners from producing a negative or overshooting edge length.
            linePos = Math.max(linePos - 1e-3f, 0f);

            CallActionListener edgeStart = cornerCurves[i];
            // Map the “start” corner of the edge using the corner’s own matrix
            tempPoints[0] = edgeStart.endX;
            tempPoints[1] = edgeStart.endY;
            cornerMatrices[i].mapPoints(tempPoints);
            // Now compute distance to the correct coordinate:
            float distToEdge;
            if (i == 1 || i == 3) {
                // Bottom or top edge → distance along X
                distToEdge = Math.abs(bounds.centerX() - tempPoints[0]);
            }
            else {
                // Right or left edge → distance along Y
                distToEdge = Math.abs(bounds.centerY() - tempPoints[1]);
            }

            // The edge curve is reset for each side, so shadow operations from the previous edge
            // are not carried over.
            tempCurve.reset(0f, 270f, 0f);

            tempCurve.lineTo(linePos, 0f);

            // Write the edge geometry into `curvePath`
            curvePath.reset();
            tempCurve.applyToPath(edgeMatrices[i], curvePath);


            // An edge that meets either neighbouring corner goes into the separate edge path and
            // is joined back by the union at the end; other edges go straight into the outline.
            if (clipEnabled && (isCornerClipped(curvePath, i) || isCornerClipped(curvePath, (i + 1) % 4))) {
                curvePath.op(curvePath, clipPath, Path.Op.DIFFERENCE);
                // mapping start point, move to, draw the edge into edgePath:
                tempPoints[0] = tempCurve.startX;
                tempPoints[1] = tempCurve.startY;
                edgeMatrices[i].mapPoints(tempPoints);
                edgePath.moveTo(tempPoints[0], tempPoints[1]);
                tempCurve.applyToPath(edgeMatrices[i], edgePath);
            } else {
                // If not clipped, just draw the edge into output
                tempCurve.applyToPath(edgeMatrices[i], output);
            }

            // Record the edge's shadow operations if a callback is given
            if (callback != null) {
                Matrix edgeMatrix = edgeMatrices[i];

                ((RoundedShapeDrawable) callback.drawable).incompatibleShadowOps.set(i + 4, false);

                // Copy that geometry into a fresh object, store in the edge array
                ContactDetailsCallbacks[] shadowArray = ((RoundedShapeDrawable) callback.drawable).edgeShadowOperations;
                tempCurve.addConnectingShadow(tempCurve.currentShadowAngle);
                Matrix copy     = new Matrix(edgeMatrix);
                ArrayList opClone = new ArrayList<>(tempCurve.shadowOperations);

                shadowArray[i] = new MatrixShadowOperation(opClone, copy);
            }
        }

        //------------------------------------------------------------
        // STEP 3 — CLOSE THE OUTER CURVE AND CLOSE EDGEPATH
        //------------------------------------------------------------
        output.close();
        edgePath.close();

        //------------------------------------------------------------
        // STEP 4 — UNION OUTER PATH WITH EDGE PATH → FINAL OUTPUT
        //------------------------------------------------------------
        if (!edgePath.isEmpty()) {
            output.op(edgePath, Path.Op.UNION);
        }
    }


    /**
     * Intersects edgeShadow with the mapped curve of the given corner in place, so the caller's
     * path is changed by this check.
     */
    public final boolean isCornerClipped(Path edgeShadow, int corner) {

        Path scratch = scratchPath;
        scratch.reset();

        cornerCurves[corner].applyToPath(cornerMatrices[corner], scratch);

        // 2) Compute intersection
        RectF inter = new RectF();
        edgeShadow.computeBounds(inter, /*exact=*/true);
        scratch.computeBounds(inter, true);
        edgeShadow.op(scratch, Path.Op.INTERSECT);

        // 3) Get intersection bounds
        RectF u = new RectF();
        edgeShadow.computeBounds(u, /*exact=*/true);          // update u with the result

        // 4) Check for a non-empty result
        return !u.isEmpty() || u.width() > 1f && u.height() > 1f;
    }
}
