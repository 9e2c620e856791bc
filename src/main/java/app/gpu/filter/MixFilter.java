/*
 * A GPUImage filter that composites the base input with an RGBA image, an edge overlay and a mask,
 * while its vertex shader pans and zooms the texture coordinates. Loaders copy caller bytes into
 * ByteBuffers on the calling thread and queue runOnDraw tasks that create or update textures on
 * the GL thread. onDrawArraysPre then binds those textures to units 1, 2 and 3. View state
 * (scaleValues, offset and the base values captured on their first set) drives the tiling and
 * offset uniforms, and also maps points between screen and image space.
 */
package app.gpu.filter;

import android.opengl.GLES20;

import app.gpu.util.TextureUtil;

import java.nio.ByteBuffer;

public class MixFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter {
    public int tilingLocation;
    public int offsetLocation;
    public int currentLocation;
    public int maskLocation;
    public int maskWidth;
    public int maskHeight;
    public ByteBuffer maskBuffer;
    /**
     * Stays -1 until the first upload. The id returned by TextureUtil then replaces it and is
     * passed back on later uploads.
     */
    public int maskTexture = -1;


    public int edgeLocation;
    public int edgeWidth;
    public int edgeHeight;
    /**
     * Volatile because allocateEdge and the caller's thread write it, while the queued upload
     * reads it and sets it to null on the GL thread.
     */
    public volatile ByteBuffer edgeBuffer;
    public int edgeTexture = -1;

    public float zoomLevel;
    public float inverseScale;

    public int imageTextureLocation;
    public int imageTexture = -1;
    public int imageWidth;
    public int imageHeight;
    public ByteBuffer imageBuffer;

    public float[] scaleValues = {1, 1};
    public boolean scaleInitialized = false;
    public float baseScale = 1;
    public float[] offset = {0, 0};
    public boolean offsetInitialized = false;
    public float[] baseOffset = {0, 0};
    public int current = 0;


    /**
     * Texture coordinates become coord*tiling + offset. For example, tiling 0.5 with offset 0.25
     * maps 0..1 to 0.25..0.75, which shows the middle half of the textures at twice the size.
     */
    public static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "\n" +
                    "uniform highp vec2 tiling;\n" +
                    "uniform highp vec2 offset;\n" +
                    "\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "\n" +
                    "highp vec2 TRANSFROM_TEX(highp vec2 origin){\n" +
                    "   return origin*tiling + offset;\n" +
                    "}\n" +
                    "\n" +
                    "void main(){\n" +
                    "    gl_Position = position;\n" +
                    "    textureCoordinate = TRANSFROM_TEX(inputTextureCoordinate.xy);\n" +
                    "}\n";

    /**
     * Same compositing as the label shader, except that pixels with alpha code 255 keep the
     * image's own colour rather than the mask colour.
     */
    public static final String FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
                    "\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform sampler2D inputImageTexture2;\n" +
                    "uniform sampler2D inputImageTexture3;\n" +
                    "uniform sampler2D inputImageTexture4;\n" +
                    "uniform lowp float mixturePercent;\n" +
                    "uniform int current;\n" +
                    "const highp vec3 white = vec3(1.0, 1.0, 1.0);\n" +
                    "int convert2Int(highp float origin){\n" +
                    "   return int(origin*255.0 + 0.5);\n" +
                    "}\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "   if((textureCoordinate.x <= 0.001)||(textureCoordinate.x >= 0.999)){\n" +
                    "       gl_FragColor = vec4(1.0,1.0,1.0,1.0);\n" +
                    "       return;\n" +
                    "   }\n" +
                    "   if((textureCoordinate.y <= 0.001)||(textureCoordinate.y >= 0.999)){\n" +
                    "       gl_FragColor = vec4(1.0,1.0,1.0,1.0);\n" +
                    "       return;\n" +
                    "   }\n" +
                    "   highp vec4 img = texture2D(inputImageTexture2, textureCoordinate);\n" +
                    "   highp vec4 label = texture2D(inputImageTexture4, textureCoordinate);\n" +
                    "   highp vec4 background = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "   highp vec4 edge = texture2D(inputImageTexture3, textureCoordinate);\n" +
                    "   int imageAlpha = convert2Int(img.a);\n" +
                    "   if(imageAlpha == current){\n" +
                    "       img.rgb = background.rgb;\n" +
                    "   }else if(imageAlpha != 255){\n" +
                    "       img.rgb = white;\n" +
                    "   }\n" +
                    "   if(edge.a > 0.01){\n" +
                    "       edge = vec4(0.0, 0.0, 0.0, edge.a);\n" +
                    "   }\n" +
                    "   gl_FragColor = vec4(mix(img.rgb, edge.rgb, edge.a), 1.0);\n"+
                    "}\n";

    public MixFilter(){
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public MixFilter(String vertex, String fragment){
        super(vertex, fragment);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Sampler uniforms are looked up by name, so the shader strings must keep these names for
        // the bindings in onDrawArraysPre to take effect.
        imageTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        edgeLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
        maskLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture4");
        tilingLocation = GLES20.glGetUniformLocation(getProgram(), "tiling");
        // Pushes whatever scale and offset were set before the program existed, so earlier view
        // changes are not lost.
        setFloatVec2(tilingLocation, scaleValues);
        offsetLocation = GLES20.glGetUniformLocation(getProgram(), "offset");
        setFloatVec2(offsetLocation, offset);
        currentLocation = GLES20.glGetUniformLocation(getProgram(), "current");
    }

    @Override
    public void onDrawArraysPre(){
        super.onDrawArraysPre();
        // Units 1 to 3 are used because the parent filter draws the base input from unit 0. Each
        // unit is made active before its bind, and its sampler is then pointed at that unit
        // number.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTexture);
        GLES20.glUniform1i(imageTextureLocation, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, edgeTexture);
        GLES20.glUniform1i(edgeLocation, 2);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
        GLES20.glUniform1i(maskLocation, 3);
    }

    public void loadImage(byte[] bytes, int width, int height){
        // Only the first load takes effect until clearBuffers sets imageBuffer back to null. bytes
        // must hold at least width*height*4 bytes, e.g. 20000 for 100x50, or arraycopy throws.
        if(imageBuffer != null){return;}
        imageWidth = width;
        imageHeight = height;
        imageBuffer = ByteBuffer.allocate(imageWidth * imageHeight * 4);
        System.arraycopy(bytes, 0, imageBuffer.array(), 0, imageBuffer.capacity());
        uploadImage();
    }

    public void loadMask(byte[] bytes, int width, int height){
        maskWidth = width;
        maskHeight = height;
        // The upload task captures this local buffer, but it checks the field first, so
        // clearBuffers before the next draw cancels the upload.
        ByteBuffer buffer = ByteBuffer.allocate(maskWidth*maskHeight*4);
        maskBuffer = buffer;
        System.arraycopy(bytes, 0, buffer.array(), 0, buffer.capacity());
        runOnDraw(() -> {
            if(maskBuffer == null){return;}
            // The texture unit is selected only when creating the texture for the first time.
            if (maskTexture == -1){
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            }
            maskTexture = TextureUtil.loadTexture(buffer, width, height, maskTexture);
        });
    }

    public byte[] allocateEdge(int width, int height){
        // Returns null while an earlier edge buffer has not yet been uploaded. Otherwise it
        // returns the buffer's backing array for the caller to fill before calling uploadEdge.
        if (edgeBuffer != null){return null;}
        this.edgeWidth = width;
        this.edgeHeight = height;
        edgeBuffer = ByteBuffer.allocate(edgeWidth * edgeHeight * 4);
        return edgeBuffer.array();
    }

    public void uploadEdge(){
        runOnDraw(() -> {
            ByteBuffer buffer = edgeBuffer;
            if(buffer == null){return;}
            if (edgeTexture == -1){
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            }
            edgeTexture = TextureUtil.loadTexture(buffer, edgeWidth, edgeHeight, edgeTexture);
            // Clearing the field after upload lets the next allocateEdge succeed.
            edgeBuffer = null;
        });
    }

    public void uploadImage(){
        runOnDraw(() -> {
            ByteBuffer buffer = imageBuffer;
            // imageBuffer is kept after upload, so getImageBytes keeps working until clearBuffers.
            if(buffer == null){return;}
            if (imageTexture == -1){
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            }
            imageTexture = TextureUtil.loadImageTexture(buffer, imageWidth, imageHeight, imageTexture);
        });
    }

    public final void setScale(float scale){
        scaleValues[1] = scale;
        scaleValues[0] = scale;
        // inverseScale is used by isInside to convert offsets into view edges.
        this.inverseScale = 1f/scaleValues[0];
        setFloatVec2(tilingLocation, scaleValues);
        // The first scale ever set becomes baseScale, which resetView, setZoom and tryTranslate
        // measure against.
        if (!scaleInitialized){
            scaleInitialized = true;
            this.baseScale = scale;
        }
    }

    public final void setOffset(float x, float y){
        offset[0] = x;
        offset[1] = y;
        setFloatVec2(offsetLocation, offset);
        if (!offsetInitialized){
            offsetInitialized = true;
            baseOffset[0] = x;
            baseOffset[1] = y;
        }
    }

    public float leftLimit = 0.2f;
    public float rightLimit = 0.8f;
    public float bottomLimit = 0.1f;
    public float topLimit = 0.9f;

    public float[] moveOffset = {0, 0};

    // Whether the view at offset (x, y) still stays within the visible limits
    public Boolean isInside(float x, float y){
        float left =  - x * inverseScale;
        float top =  - y * inverseScale;
        float right = (1 - x) * inverseScale;
        float bottom = (1 - y) * inverseScale;
        return !((left >= rightLimit) || (right <= leftLimit) || (top >= topLimit) || (bottom <= bottomLimit));
    }

    public Boolean tryTranslate(float dX, float dY){
        // The drag delta is scaled by the zoom relative to the base: with baseScale 1 and scale
        // 0.5, a dX of 0.2 moves the offset by 0.1. The move is committed only if the result
        // passes isInside.
        float factor = scaleValues[0]/baseScale;
        float tx = offset[0] + dX * factor;
        float ty = offset[1] + dY  * factor;
        Boolean inside = isInside(tx, ty);
        if (inside){
            offset[0] = tx;
            offset[1] = ty;
            setFloatVec2(offsetLocation, offset);
        }
        return inside;
    }

    public void setZoomAndOffset(float scale, float x, float y){
        zoomLevel = scale;
        // The scale is applied before the offset, so the first call of each also records baseScale
        // and baseOffset.
        setScale(scale);
        setOffset(x, y);
    }

    /**
     * Changes only the stored offset; the shader uniform keeps its old value until another setter
     * pushes it.
     */
    public void setOffsetDirect(float x, float y){
        offset[0] = x;
        offset[1] = y;
    }

    public void setMoveOffset(float x, float y){
        moveOffset[0] = x;
        moveOffset[1] = y;
        // Pushes moveOffset to the shader without touching offset, so point conversions still use
        // the stored offset.
        setFloatVec2(offsetLocation, moveOffset);
    }

    public void adjustOffset(float oldScale, float[] globalCenter){
        // Shifts the offset by center*(current scale - oldScale) and then restores oldScale. For
        // example, center 0.5, scale 0.5 and oldScale 1 move the offset by -0.25.
        offset[0] += globalCenter[0] * (scaleValues[0] - oldScale);
        offset[1] += globalCenter[1] * (scaleValues[0] - oldScale);
        setZoomAndOffset(oldScale, offset[0], offset[1]);
    }

    public void setZoom(float scale){
        // The tiling uniform changes but scaleValues does not. The offset keeps the view centred:
        // with baseScale 1, baseOffset 0 and scale 0.5, the offset becomes 0.25, which shows
        // 0.25..0.75.
        setFloatVec2(tilingLocation, new float[]{scale, scale});
        setOffset(baseOffset[0] - (scale - baseScale)/2, baseOffset[1] - (scale - baseScale)/2);
    }

    public void resetView(){
        // Returns to the scale and offset captured on their first set.
        setZoomAndOffset(baseScale, baseOffset[0], baseOffset[1]);
    }

    public float[] toScreenPoint(float x, float y){
        // Applies the same transform as the vertex shader: with scale 0.5 and offset 0.25, x = 1
        // gives 0.75. toImagePoint below reverses it.
        float[] out = {scaleValues[0] * x, scaleValues[0] * y};
        out[0] += offset[0];
        out[1] += offset[1];
        return out;
    }

    public float[] toImagePoint(float x, float y){
        float[] out = {x - offset[0], y - offset[1]};
        out[0]/=scaleValues[0];
        out[1]/=scaleValues[0];
        return out;
    }

    public void setCurrent(int current) {
        this.current = current;
        // This is the alpha code, from 0 to 255, that the shaders compare against to show the base
        // input.
        setInteger(currentLocation, current);
    }

    public int getCurrent() {
        return current;
    }

    public byte[] getImageBytes(){
        // Throws before loadImage or after clearBuffers. It returns the buffer's backing array, so
        // any writes to it change the stored image.
        if(imageBuffer == null){throw new IllegalStateException("");}
        return imageBuffer.array();
    }

    public int getHeight(){
        return imageHeight;
    }

    public int getWidth(){
        return imageWidth;
    }

    public byte[] getMaskBytes(){
        if(maskBuffer == null){throw new IllegalStateException("");}
        return maskBuffer.array();
    }

    public int getMaskHeight(){
        return maskHeight;
    }

    public int getMaskWidth(){
        return maskWidth;
    }

    /**
     * Drops only the CPU copies; textures already on the GPU remain bound. Any image, edge or mask
     * upload still queued finds null and does nothing.
     */
    public void clearBuffers(){
        imageBuffer = null;
        edgeBuffer = null;
        maskBuffer = null;
    }

}
