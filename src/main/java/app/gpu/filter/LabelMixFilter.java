/*
 * Supplies a fragment shader for MixFilter's scaling and offsetting vertex shader. In this
 * variant, pixels whose image alpha is fully opaque take the mask texture's colour instead of the
 * image's own colour. Texture units, uniforms and view handling all come from MixFilter.
 */
package app.gpu.filter;

public class LabelMixFilter extends MixFilter {
    /**
     * Image alpha becomes an integer code by rounding alpha*255; for example, alpha 0.5 gives
     * int(128.0) = 128. A code equal to current shows the base input, any other code below 255
     * shows white, and 255 shows the mask colour from unit 3. Edge samples with alpha above 0.01
     * are turned black and blended over the result by their alpha. A band of 0.001 at each border
     * is always white.
     */
    public static final String LABEL_FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
                    "\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform sampler2D inputImageTexture2;\n" +
                    "uniform sampler2D inputImageTexture3;\n" +
                    "uniform sampler2D inputImageTexture4;\n" +
                    "uniform sampler2D inputImageTexture5;\n" +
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
                    "   }else{\n" +
                    "       img.rgb = label.rgb;\n" +
                    "   }\n" +
                    "   if(edge.a > 0.01){\n" +
                    "       edge = vec4(0.0, 0.0, 0.0, edge.a);\n" +
                    "   }\n" +
                    "   gl_FragColor = vec4(mix(img.rgb, edge.rgb, edge.a), 1.0);\n" +
                    "}\n";

    /**
     * Pairs the shared vertex shader with the label shader above, so only the colour chosen for
     * opaque image pixels differs from MixFilter.
     */
    public LabelMixFilter(){
        super(VERTEX_SHADER, LABEL_FRAGMENT_SHADER);
    }
}
