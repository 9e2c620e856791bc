package com.norvomex.regionpixelsource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.function.ObjIntConsumer;

/**
 * The painting engine behind RegionPixelHelper's engine methods, one instance per handle. Every
 * method may be called from any thread; callbacks into the helper run outside the lock.
 *
 * Picture files. Text files are UTF-8, one record per line, fields separated by spaces; text after
 * '#' and blank lines are ignored. A region id is the region's colour in the region image, as six
 * hex digits RRGGBB.
 * <ul>
 * <li>region (PNG, opaque, 1024x1024 or a 1080x1920 wallpaper): FFFFFF is background, 000000 is
 * line, any other colour is one region (all the pixels of that colour).</li>
 * <li>pdf: {@code RRGGBB LABEL} per region: the label, 1..254, that the region belongs to.</li>
 * <li>plan: {@code LABEL RRGGBB} per label: the label's fill colour.</li>
 * <li>center: {@code RRGGBB CX CY LEVEL SEQ} per region: where its number is drawn, in thousandths
 * of the image width and height; LEVEL sizes the number (0 draws none, larger shows it sooner);
 * SEQ is 0 while the region is unfilled and k once it was the k-th fill. getCurrentStatus returns
 * this text with the current SEQ values, so a picture reopens where it was left.</li>
 * <li>target (optional PNG, the region's aspect, any size): the colours shown for filled pixels.</li>
 * </ul>
 * Image buffer (RGBA, read by the shader): an unfilled region pixel is white with its label as
 * alpha; filled, background and line pixels have alpha 255. Data the files disagree on (a region
 * missing from the image or the center file, a label without a plan line, an image colour the pdf
 * does not list) throws IllegalArgumentException from initPixelData.
 */
public class RegionPixelEngine {
    public static final Map<Long, RegionPixelEngine> engines = new ConcurrentHashMap<>();
    public static final AtomicLong lastHandle = new AtomicLong();
    public static final int BACKGROUND = -1;
    public static final int LINE = -2;
    public static final int REPLAY_MILLIS = 3000;
    public static final int REPLAY_FRAMES = 60;
    public static final int GIF_FRAMES = 46;

    public final long handle;
    public final int[] ids;
    public final int[] labels;
    public final int[] sortedIds;
    public final int[] sortedRegions;
    public final int[] planColors = new int[255];
    public int[] cx;
    public int[] cy;
    public int[] levels;
    public int[] seqs;
    public int[] minX;
    public int[] minY;
    public int[] maxX;
    public int[] maxY;
    public int[] regionOf;
    public boolean[] outline;
    public int width;
    public int height;
    public int current;
    public int fills;
    public int lastHit;
    public volatile boolean released;

    static long create(byte[] pdf) {
        long handle = lastHandle.incrementAndGet();
        engines.put(handle, new RegionPixelEngine(handle, pdf));
        return handle;
    }

    static RegionPixelEngine get(long handle) {
        RegionPixelEngine engine = engines.get(handle);
        if (engine == null) {
            throw new IllegalStateException("no engine " + handle);
        }
        return engine;
    }

    static void release(long handle) {
        RegionPixelEngine engine = engines.remove(handle);
        if (engine != null) {
            engine.released = true;
        }
    }

    public RegionPixelEngine(long handle, byte[] pdf) {
        this.handle = handle;
        List<String[]> lines = records(pdf, 2, "pdf");
        if (lines.isEmpty()) {
            throw new IllegalArgumentException("pdf: no regions");
        }
        int n = lines.size();
        ids = new int[n];
        labels = new int[n];
        long[] keyed = new long[n];
        for (int r = 0; r < n; r++) {
            ids[r] = regionId(lines.get(r)[0]);
            labels[r] = label(lines.get(r)[1]);
            keyed[r] = (long) ids[r] << 32 | r;
        }
        Arrays.sort(keyed);
        sortedIds = new int[n];
        sortedRegions = new int[n];
        for (int k = 0; k < n; k++) {
            sortedIds[k] = (int) (keyed[k] >>> 32);
            sortedRegions[k] = (int) keyed[k];
            if (k > 0 && sortedIds[k] == sortedIds[k - 1]) {
                throw new IllegalArgumentException(String.format("pdf: region %06X twice",
                        sortedIds[k]));
            }
        }
    }

    PixelLabel[] initPixelData(byte[] plan, byte[] center, byte[] img, int w, int h) {
        try {
            return load(plan, center, img, w, h);
        } catch (RuntimeException e) {
            release(handle);
            throw e;
        }
    }

    public synchronized PixelLabel[] load(byte[] plan, byte[] center, byte[] img, int w, int h) {
        if (img == null || w <= 0 || h <= 0 || img.length < w * h * 4) {
            throw new IllegalArgumentException("bad image");
        }
        Arrays.fill(planColors, -1);
        for (String[] line : records(plan, 2, "plan")) {
            planColors[label(line[0])] = color(line[1]);
        }
        int n = ids.length;
        cx = new int[n];
        cy = new int[n];
        levels = new int[n];
        seqs = new int[n];
        boolean[] centred = new boolean[n];
        for (String[] line : records(center, 5, "center")) {
            int r = regionWithId(regionId(line[0]));
            if (r < 0) {
                throw new IllegalArgumentException("center: unknown region " + line[0]);
            }
            cx[r] = Integer.parseInt(line[1]);
            cy[r] = Integer.parseInt(line[2]);
            levels[r] = Integer.parseInt(line[3]);
            seqs[r] = Integer.parseInt(line[4]);
            if (seqs[r] < 0) {
                throw new IllegalArgumentException("center: bad SEQ " + line[4]);
            }
            fills = Math.max(fills, seqs[r]);
            centred[r] = true;
        }
        for (int r = 0; r < n; r++) {
            if (!centred[r]) {
                throw new IllegalArgumentException(String.format("center: no line for region %06X",
                        ids[r]));
            }
            if (planColors[labels[r]] < 0) {
                throw new IllegalArgumentException("plan: no line for label " + labels[r]);
            }
        }
        width = w;
        height = h;
        regionOf = new int[w * h];
        minX = new int[n];
        minY = new int[n];
        maxX = new int[n];
        maxY = new int[n];
        Arrays.fill(minX, Integer.MAX_VALUE);
        Arrays.fill(minY, Integer.MAX_VALUE);
        Arrays.fill(maxX, -1);
        Arrays.fill(maxY, -1);
        int lastColor = -1;
        int region = BACKGROUND;
        for (int y = 0, i = 0; y < h; y++) {
            for (int x = 0; x < w; x++, i++) {
                int p = 4 * i;
                int color = (img[p] & 0xFF) << 16 | (img[p + 1] & 0xFF) << 8 | (img[p + 2] & 0xFF);
                if (color != lastColor) {
                    lastColor = color;
                    region = color == 0xFFFFFF ? BACKGROUND : color == 0 ? LINE : regionWithId(color);
                    if (region == Integer.MIN_VALUE) {
                        throw new IllegalArgumentException(String.format(
                                "region: colour %06X is not in the pdf", color));
                    }
                }
                regionOf[i] = region;
                if (region >= 0) {
                    minX[region] = Math.min(minX[region], x);
                    maxX[region] = Math.max(maxX[region], x);
                    minY[region] = Math.min(minY[region], y);
                    maxY[region] = Math.max(maxY[region], y);
                }
            }
        }
        outline = new boolean[w * h];
        for (int y = 0, i = 0; y < h; y++) {
            for (int x = 0; x < w; x++, i++) {
                int c = regionOf[i];
                outline[i] = c == LINE || x > 0 && regionOf[i - 1] != c || x + 1 < w && regionOf[i + 1] != c
                        || y > 0 && regionOf[i - w] != c || y + 1 < h && regionOf[i + w] != c;
            }
        }
        int[] totals = new int[255];
        int[] counts = new int[255];
        for (int r = 0; r < n; r++) {
            if (maxX[r] < 0) {
                throw new IllegalArgumentException(String.format("region: %06X is not in the image",
                        ids[r]));
            }
            paint(img, r, seqs[r] > 0);
            totals[labels[r]]++;
            if (seqs[r] == 0) {
                counts[labels[r]]++;
            }
        }
        List<PixelLabel> palette = new ArrayList<>();
        for (int l = 1; l < 255; l++) {
            if (totals[l] == 0) {
                continue;
            }
            PixelLabel entry = new PixelLabel();
            entry.label = l;
            entry.red = planColors[l] >> 16 & 0xFF;
            entry.green = planColors[l] >> 8 & 0xFF;
            entry.blue = planColors[l] & 0xFF;
            entry.total = totals[l];
            entry.count = counts[l];
            palette.add(entry);
        }
        return palette.toArray(new PixelLabel[0]);
    }

    /**
     * Reports the label of the unfilled region at (x, y), 0 for none, through setHitStatus on every
     * path; fills the region when its label is the current one and then calls render.
     */
    int hitTestOfRegion(byte[] img, int x, int y, IntConsumer setHitStatus, Runnable render) {
        int result = -1;
        boolean filled = false;
        try {
            synchronized (this) {
                int r = regionAt(x, y);
                result = r < 0 || seqs[r] > 0 ? 0 : labels[r];
                if (result > 0 && result == current && !released) {
                    seqs[r] = ++fills;
                    lastHit = ids[r];
                    paint(img, r, true);
                    filled = true;
                }
            }
        } finally {
            setHitStatus.accept(result);
        }
        if (filled) {
            render.run();
        }
        return result;
    }

    synchronized int hitTestEnd(int x, int y) {
        int r = regionAt(x, y);
        return r < 0 ? 0 : labels[r];
    }

    /** The picture as saved: filled regions in their colours, unfilled ones white, outlines black. */
    synchronized byte[] getCurrentBitmap() {
        return render(width, height, seqs, Integer.MAX_VALUE, null, 0, 0);
    }

    /** The picture at the target's size, filled regions and background in the target's colours. */
    synchronized byte[] getCurrentGradBitmap(byte[] mask, int mw, int mh) {
        return render(mw, mh, seqs, Integer.MAX_VALUE, mask, mw, mh);
    }

    synchronized int getLastColorOfHit() {
        return lastHit;
    }

    synchronized String getCurrentStatus() {
        StringBuilder text = new StringBuilder();
        for (int r = 0; r < ids.length; r++) {
            text.append(String.format("%06X %d %d %d %d\n", ids[r], cx[r], cy[r], levels[r], seqs[r]));
        }
        return text.toString();
    }

    synchronized void setCurrent(int label) {
        current = label;
    }

    /** Sets alpha 255 on the outline (region borders and line pixels) scaled to the buffer. */
    synchronized void updateEdgeFromData(byte[] data, int ew, int eh) {
        if (data == null) {
            return;
        }
        int[] cols = scale(ew, width);
        for (int ey = 0, p = 3; ey < eh; ey++) {
            int row = (int) ((long) ey * height / eh) * width;
            for (int ex = 0; ex < ew; ex++, p += 4) {
                data[p] = outline[row + cols[ex]] ? (byte) 255 : 0;
            }
        }
    }

    /** Image fractions of the number of the current label's largest unfilled region, or null. */
    synchronized float[] getLabelCenter() {
        int best = -1;
        for (int r = 0; r < ids.length; r++) {
            if (labels[r] == current && seqs[r] == 0 && (best < 0 || levels[r] > levels[best])) {
                best = r;
            }
        }
        return best < 0 ? null : new float[]{cx[best] / 1000f, cy[best] / 1000f};
    }

    synchronized PixelNumber[] getStatusOfPixelNumber() {
        PixelNumber[] numbers = new PixelNumber[ids.length];
        for (int r = 0; r < ids.length; r++) {
            PixelNumber number = new PixelNumber();
            number.pixelLabel = labels[r];
            number.pixelColor = ids[r];
            number.cx = cx[r];
            number.cy = cy[r];
            number.level = levels[r];
            number.bHitted = seqs[r] > 0 ? 1 : 0;
            numbers[r] = number;
        }
        return numbers;
    }

    /**
     * Replays the fills in their order over about three seconds, calling render per frame, and ends
     * in the current state. Stops early once stopped says so.
     */
    void rePaint(byte[] img, BooleanSupplier stopped, Runnable render) {
        int[] order;
        synchronized (this) {
            order = fillOrder();
            for (int r = 0; r < ids.length; r++) {
                paint(img, r, false);
            }
        }
        render.run();
        int frames = Math.min(order.length, REPLAY_FRAMES);
        for (int f = 1; f <= frames && !released && !stopped.getAsBoolean(); f++) {
            try {
                Thread.sleep(REPLAY_MILLIS / frames);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            synchronized (this) {
                for (int k = (f - 1) * order.length / frames; k < f * order.length / frames; k++) {
                    paint(img, order[k], true);
                }
            }
            render.run();
        }
        synchronized (this) {
            for (int r = 0; r < ids.length; r++) {
                paint(img, r, seqs[r] > 0);
            }
        }
        render.run();
    }

    /**
     * Hands gifFinish the fills as frames of 1024x1024 (1080x1920 for a wallpaper): up to 46
     * intermediate ones with total 0, then the finished state once with the frame count. A mask
     * gives filled pixels the target's colours.
     */
    void processGif(byte[] mask, int mw, int mh, boolean wallpaper, ObjIntConsumer<byte[]> gifFinish) {
        int[] seq;
        int[] order;
        synchronized (this) {
            seq = seqs.clone();
            order = fillOrder();
        }
        int fw = wallpaper ? 1080 : 1024;
        int fh = wallpaper ? 1920 : 1024;
        int frames = Math.min(order.length, GIF_FRAMES);
        for (int f = 0; f < frames && !released; f++) {
            int shown = f * order.length / frames;
            gifFinish.accept(render(fw, fh, seq, shown == 0 ? 0 : seq[order[shown - 1]], mask, mw, mh), 0);
        }
        gifFinish.accept(render(fw, fh, seq, Integer.MAX_VALUE, mask, mw, mh), frames + 1);
    }

    /** Regions with SEQ > 0, in fill order. */
    public int[] fillOrder() {
        long[] keyed = new long[ids.length];
        int n = 0;
        for (int r = 0; r < ids.length; r++) {
            if (seqs[r] > 0) {
                keyed[n++] = (long) seqs[r] << 32 | r;
            }
        }
        Arrays.sort(keyed, 0, n);
        int[] order = new int[n];
        for (int k = 0; k < n; k++) {
            order[k] = (int) keyed[k];
        }
        return order;
    }

    /** Writes region r into img: its fill colour with alpha 255, or white with its label as alpha. */
    public void paint(byte[] img, int r, boolean filled) {
        int color = filled ? planColors[labels[r]] : 0xFFFFFF;
        byte red = (byte) (color >> 16);
        byte green = (byte) (color >> 8);
        byte blue = (byte) color;
        byte alpha = (byte) (filled ? 255 : labels[r]);
        for (int y = minY[r]; y <= maxY[r]; y++) {
            for (int i = y * width + minX[r], end = y * width + maxX[r]; i <= end; i++) {
                if (regionOf[i] != r) {
                    continue;
                }
                img[4 * i] = red;
                img[4 * i + 1] = green;
                img[4 * i + 2] = blue;
                img[4 * i + 3] = alpha;
            }
        }
    }

    /**
     * The picture at ow x oh with the regions whose SEQ is 1..upTo filled: outlines black, unfilled
     * regions white, the rest in the mask's colours or else the plan colours (background white).
     */
    public byte[] render(int ow, int oh, int[] seq, int upTo, byte[] mask, int mw, int mh) {
        byte[] out = new byte[ow * oh * 4];
        int[] cols = scale(ow, width);
        int[] maskCols = mask == null ? null : scale(ow, mw);
        for (int oy = 0, p = 0; oy < oh; oy++) {
            int row = (int) ((long) oy * height / oh) * width;
            int maskRow = mask == null ? 0 : (int) ((long) oy * mh / oh) * mw;
            for (int ox = 0; ox < ow; ox++, p += 4) {
                int i = row + cols[ox];
                int r = regionOf[i];
                int color;
                out[p + 3] = (byte) 255;
                if (outline[i]) {
                    color = 0;
                } else if (r >= 0 && (seq[r] == 0 || seq[r] > upTo)) {
                    color = 0xFFFFFF;
                } else if (mask != null) {
                    int m = 4 * (maskRow + maskCols[ox]);
                    out[p] = mask[m];
                    out[p + 1] = mask[m + 1];
                    out[p + 2] = mask[m + 2];
                    continue;
                } else {
                    color = r >= 0 ? planColors[labels[r]] : 0xFFFFFF;
                }
                out[p] = (byte) (color >> 16);
                out[p + 1] = (byte) (color >> 8);
                out[p + 2] = (byte) color;
            }
        }
        return out;
    }

    public int regionAt(int x, int y) {
        return x < 0 || y < 0 || x >= width || y >= height ? BACKGROUND : regionOf[y * width + x];
    }

    /** The region with this id, or Integer.MIN_VALUE. */
    public int regionWithId(int id) {
        int k = Arrays.binarySearch(sortedIds, id);
        return k < 0 ? Integer.MIN_VALUE : sortedRegions[k];
    }

    /** map[i] = the source index that output index i of to samples, for a source of size from. */
    public static int[] scale(int to, int from) {
        int[] map = new int[to];
        for (int i = 0; i < to; i++) {
            map[i] = (int) ((long) i * from / to);
        }
        return map;
    }

    public static List<String[]> records(byte[] data, int fields, String name) {
        if (data == null) {
            throw new IllegalArgumentException(name + ": no data");
        }
        List<String[]> out = new ArrayList<>();
        for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
            int hash = line.indexOf('#');
            String text = (hash < 0 ? line : line.substring(0, hash)).trim();
            if (text.isEmpty()) {
                continue;
            }
            String[] parts = text.split("\\s+");
            if (parts.length != fields) {
                throw new IllegalArgumentException(name + ": bad line '" + line + "'");
            }
            out.add(parts);
        }
        return out;
    }

    public static int color(String hex) {
        if (hex.length() != 6) {
            throw new IllegalArgumentException("bad colour " + hex);
        }
        return Integer.parseInt(hex, 16);
    }

    public static int regionId(String hex) {
        int id = color(hex);
        if (id == 0 || id == 0xFFFFFF) {
            throw new IllegalArgumentException("region id " + hex + " is line or background");
        }
        return id;
    }

    public static int label(String text) {
        int label = Integer.parseInt(text);
        if (label < 1 || label > 254) {
            throw new IllegalArgumentException("label " + text + " not in 1..254");
        }
        return label;
    }
}
