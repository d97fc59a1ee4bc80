/*
 * Pairs a drawable Path with the raw PointF samples of one finger's stroke, so the same stroke can
 * be drawn and also classified from its points.
 */
package hk.com.quanevio.jvcremote.home.bean;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

public class PathBean {

    private Path mPath = new Path();

    public Path getmPath() {
        return mPath;
    }

    public void setmPath(Path mPath) {
        this.mPath = mPath;
    }

    ArrayList<PointF> pointFs = new ArrayList<>();

    public ArrayList<PointF> getPointFs() {
        return pointFs;
    }

    public void setPointFs(ArrayList<PointF> pointFs) {
        this.pointFs = pointFs;
    }
}
