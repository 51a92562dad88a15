/*
 * Converts colours between sRGB and the CAM16 appearance model. fromRgb linearizes the channels,
 * maps them to XYZ and then to CAM16 RGB, applies discounting and nonlinear compression, and
 * derives hue, chroma, lightness and the CAM16-UCS coordinates. fromJch builds the same fields
 * directly from lightness, chroma and hue. Both use the default viewing conditions. toXyz runs the
 * model in reverse under whatever conditions it is given and returns the packed colour from
 * ColorUtils.xyzToColor. Every field is final, so an instance never changes after construction.
 */
package app.tasks;

import android.graphics.Color;

public final class CamColor {

        /**
         * hue is stored in degrees within [0, 360), while aStar and bStar use the same angle in
         * radians.
         */
        public static CamColor fromRgb(int rgbColor) {
            CamViewingConditions conditions = CamViewingConditions.DEFAULT;
            float r = CamMath.linearized(Color.red(rgbColor));
            float g = CamMath.linearized(Color.green(rgbColor));
            float b = CamMath.linearized(Color.blue(rgbColor));
            float[][] matrix = CamMath.SRGB_TO_XYZ;
            float rX = r * matrix[0][0] + g * matrix[0][1] + b * matrix[0][2];
            float rY = r * matrix[1][0] + g * matrix[1][1] + b * matrix[1][2];
            float rZ = r * matrix[2][0] + g * matrix[2][1] + b * matrix[2][2];
            float[][] matrix1 = CamMath.XYZ_TO_CAM16_RGB;
            // XYZ to CAM16 RGB
            float rD = rX * matrix1[0][0] + rY * matrix1[0][1] + rZ * matrix1[0][2];
            float gD = rX * matrix1[1][0] + rY * matrix1[1][1] + rZ * matrix1[1][2];
            float bD = rX * matrix1[2][0] + rY * matrix1[2][1] + rZ * matrix1[2][2];
            // viewing conditions transform
            float rDC = conditions.rgbDiscount[0] * rD;
            float gDC = conditions.rgbDiscount[1] * gD;
            float bDC = conditions.rgbDiscount[2] * bD;
            // post-adaptation compression
            float rAF = (float) Math.pow(Math.abs(rDC) * conditions.luminanceAdaptation / 100.0, 0.42);
            float gAF = (float) Math.pow(Math.abs(gDC) * conditions.luminanceAdaptation / 100.0, 0.42);
            float bAF = (float) Math.pow(Math.abs(bDC) * conditions.luminanceAdaptation / 100.0, 0.42);
            float rA = Math.signum(rDC) * 400.0f * rAF / (rAF + 27.13f);
            float gA = Math.signum(gDC) * 400.0f * gAF / (gAF + 27.13f);
            float bA = Math.signum(bDC) * 400.0f * bAF / (bAF + 27.13f);
            // aR and bR are the red-green and yellow-blue opponent axes, and their angle gives the
            // hue.
            float aR = (float) (rA * 11.0 + gA * -12.0 + bA) / 11.0f;
            float bR = (float) (rA + gA - bA * 2.0) / 9.0f;
            float u = (20.0f * rA + 20.0f * gA + 21.0f * bA) / 20.0f;
            float p2 = (40.0f * rA + 20.0f * gA + bA) / 20.0f;
            // atan2 returns -180 to 180 degrees; for example, -30 wraps to 330 below.
            float rawHue = ((float) Math.atan2(bR, aR)) * 180.0f / 3.1415927f;
            float radianshue;
            if (rawHue < 0.0f) {
                radianshue = rawHue + 360.0f;
            } else if (rawHue >= 360.0f) {
                radianshue = rawHue - 360.0f;
            } else {
                radianshue = rawHue;
            }
            float hueRadians = 3.1415927f * radianshue / 180.0f;
            float achromaticResponse = p2 * conditions.backgroundInduction;
            // Lightness (J)
            float j = (float) Math.pow(achromaticResponse / conditions.achromaticWhite,
                    conditions.exponentZ * conditions.surroundFactor) * 100.0f;
            Math.sqrt(j / 100.0f);
            float whitePlusFour = conditions.achromaticWhite + 4.0f;
            float huePrime = radianshue < 20.14 ? 360.0f + radianshue : radianshue;
            // t combines the eccentricity term (cos(h + 2) + 3.8) / 4, the opponent magnitude and
            // u. Adding 0.305 to u keeps the denominator positive for black, where u is 0.
            float t = (float) (Math.cos(huePrime * 3.141592653589793 / 180.0 + 2.0) + 3.8) * 0.25f * 3846.1538f
                    * conditions.chromaticSurround * conditions.chromaticInduction
                    * (float) Math.sqrt(bR * bR + aR * aR) / (u + 0.305f);
            float alpha = (float) Math.pow(1.64 - Math.pow(0.29, conditions.backgroundRatio), 0.73)
                    * (float) Math.pow(t, 0.9);
            // Chroma is alpha scaled by the square root of J/100, so J of 0 gives chroma 0.
            float chroma = alpha * (float) Math.sqrt(j / 100.0);
            // Colorfulness (M)
            float m = conditions.luminanceAdaptationRoot * chroma;
            Math.sqrt(alpha * conditions.surroundFactor / whitePlusFour);
            float hue = radianshue;
            // Lightness (J_star)
            float jstar = 1.7f * j / (0.007f * j + 1.0f);
            // CAM16-UCS colorfulness
            float jM = (float) Math.log(m * 0.0228f + 1.0f) * 43.85965f;
            float astar = jM * (float) Math.cos(hueRadians);
            float bstar = jM * (float) Math.sin(hueRadians);
            return new CamColor(hue, chroma, j, jstar, astar, bstar);
        }

        /**
         * Takes h in degrees and derives M, J* and the UCS components the same way as fromRgb.
         * Passing fromRgb's own lightness, chroma and hue therefore gives the same aStar and
         * bStar.
         */
        public static CamColor fromJch(float j, float chroma, float h) {
            CamViewingConditions conditions = CamViewingConditions.DEFAULT;
            double lightnessRatio = j / 100.0;
            Math.sqrt(lightnessRatio);
            float whitePlusFour = conditions.achromaticWhite + 4.0f;
            float m = conditions.luminanceAdaptationRoot * chroma;
            Math.sqrt(chroma / (float) Math.sqrt(lightnessRatio) * conditions.surroundFactor / whitePlusFour);
            float jM = (float) Math.log(m * 0.0228 + 1.0) * 43.85965f;
            double radianshue = 3.1415927f * h / 180.0f;
            float aStar = jM * (float) Math.cos(radianshue);
            float bStar = jM * (float) Math.sin(radianshue);
            float ajstar = 1.7f * j / (0.007f * j + 1.0f);
            return new CamColor(h, chroma, j, ajstar, aStar, bStar);
        }

        /** Chroma in CAM16. */
        public final float chroma;
        /** J* in CAM16-UCS. */
        public final float saturation;
        /** CAM16-UCS components, analogous to L*a*b* for CAM16. */
        public final float aStar;

        public final float bStar;
        /**
         * Create a CAM color
         *
         * @param hue hue in CAM16
         * @param chroma chroma in CAM16
         * @param lightness lightness in CAM16
         * @param saturation J* in CAM16-UCS
         * @param astar a* in CAM16-UCS
         * @param bstar b* in CAM16-UCS
         */
        public CamColor(
                float hue, float chroma, float lightness, float saturation, float astar, float bstar) {
            this.hue = hue;
            this.chroma = chroma;
            this.lightness = lightness;
            this.saturation = saturation;
            this.aStar = astar;
            this.bStar = bstar;
        }

        /**
         * Reverses the forward path under the given conditions. Chroma and lightness recover alpha
         * and the achromatic response; the hue splits alpha back into opponent axes; decompression
         * and undiscounting give CAM16 RGB and then XYZ.
         */
        public int toXyz(CamViewingConditions viewingConditions) {
            float cTemp;
            double lightnessValue;
            // Zero chroma or zero lightness makes alpha 0, so the opponent terms vanish and all
            // three channels come from p2 alone.
            if (this.chroma != 0.0 && (lightnessValue = this.lightness) != 0.0) {
                cTemp = this.chroma / (float) Math.sqrt(lightnessValue / 100.0);
            } else {
                cTemp = 0.0F;
            }
            // 1.1111 is 1/0.9, which inverts the t^0.9 step of the forward path.
            float alpha = (float) Math.pow(
                    cTemp / Math.pow(1.64 - Math.pow(0.29, viewingConditions.backgroundRatio), 0.73),
                    1.1111111111111112);
            double hueRadians = hue * 3.1415927F / 180.0F;
            float eHue = (float) (Math.cos(2.0 + hueRadians) + 3.8) * 0.25F;
            // Inverts J = 100 (A/Aw)^(c z) to recover the achromatic response ac from lightness.
            float ac = viewingConditions.achromaticWhite * (float) Math.pow(this.lightness / 100.0,
                    1.0 / viewingConditions.surroundFactor / viewingConditions.exponentZ);
            float pt = eHue * 3846.1538F * viewingConditions.chromaticSurround * viewingConditions.chromaticInduction;
            float p2 = ac / viewingConditions.backgroundInduction;
            float bsc = (float) Math.sin(hueRadians);
            float ccc = (float) Math.cos(hueRadians);
            // bch solves the forward t relation for the opponent magnitude along the hue
            // direction.
            float bch = (0.305F + p2) * 23.0F * alpha / (alpha * 108.0F * bsc + (11.0F * alpha * ccc + pt * 23.0F));
            float rab = ccc * bch;
            float rbb = bch * bsc;
            float p2Scaled = p2 * 460.0F;
            // These three lines map the achromatic response and the opponent axes back to the
            // compressed channel responses, each divided by 1403.
            float ro = (288.0F * rbb + (451.0F * rab + p2Scaled)) / 1403.0F;
            float ga = (p2Scaled - 891.0F * rab - 261.0F * rbb) / 1403.0F;
            float n = (p2Scaled - rab * 220.0F - rbb * 6300.0F) / 1403.0F;
            // Inverts the compression 400x/(x + 27.13), and 2.380952 is 1/0.42, which undoes the
            // forward power. Clamping at 0 keeps pow defined when the bracket goes negative.
            float rSc = (float) Math.max(0.0, Math.abs(ro) * 27.13 / (400.0 - Math.abs(ro)));
            float scale = 100.0F / viewingConditions.luminanceAdaptation;
            float red = Math.signum(ro) * scale * (float) Math.pow(rSc, 2.380952380952381);
            float gSc = (float) Math.max(0.0, Math.abs(ga) * 27.13 / (400.0 - Math.abs(ga)));
            float green = Math.signum(ga) * scale * (float) Math.pow(gSc, 2.380952380952381);
            float bSc = (float) Math.max(0.0, Math.abs(n) * 27.13 / (400.0 - Math.abs(n)));
            float blue = Math.signum(n) * scale * (float) Math.pow(bSc, 2.380952380952381);
            // Dividing by rgbDiscount undoes the forward discounting before the matrix returns to
            // XYZ.
            float rc = red / viewingConditions.rgbDiscount[0];
            float gc = green / viewingConditions.rgbDiscount[1];
            float bc = blue / viewingConditions.rgbDiscount[2];
            float[][] matrix = CamMath.CAM16_RGB_TO_XYZ;
            float rf = matrix[0][0] * rc + matrix[0][1] * gc + matrix[0][2] * bc;
            float gf = matrix[1][0] * rc + matrix[1][1] * gc + matrix[1][2] * bc;
            float bf = rc * matrix[2][0] + gc * matrix[2][1] + bc * matrix[2][2];
            return app.color.ColorUtils.xyzToColor(rf, gf, bf);
        }

    /** Hue in CAM16. */
    public final float hue;

    /** Lightness in CAM16. */
    public final float lightness;
}
