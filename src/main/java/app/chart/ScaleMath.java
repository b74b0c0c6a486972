package app.chart;

import app.crypto.MathUtil;
import app.data.Tick;

public abstract class ScaleMath {
 public static final double LN10 = Math.log(10);
 public static int minTicks = 4; // minimum number of ticks
 public static int maxTicks = 16; // maximum number of ticks

 /**
  * Finds a power-of-ten tick step for the range, doubled until it reaches
  * the range divided by maxTicks.
  */
 public static double roundedStepForRange(
  double maxValue, double minValue) {
  double percentDiff = maxValue - minValue;
  // An empty, negative or NaN range yields step 0.
  if (percentDiff <= 0 || Double.isNaN(percentDiff)) {
   return 0;
  } else {
   double ticStepMin = percentDiff / minTicks;
   double ticStepMax = percentDiff / maxTicks;
   double ticStep = Math.pow(10, MathUtil.log10Int(ticStepMin));
   if (ticStep < ticStepMax) {
    while (ticStep < ticStepMax) {
     // Doubling gives 1, 2, 4, 8… times the power of ten, never 5.
     ticStep = ticStep + ticStep;
    }
   }
   return ticStep;
  }
 }

 public static double ceilToStep(double maxValue, double minValue, int ticks) {
  // A zero range gives a zero step. With max 97, min 3 and 5 ticks, the step is 5, so ceil gives
  // 100 and floor gives 0.
  double step = ScaleMath.niceNumber((maxValue - minValue) / ticks);
  return step * Math.ceil(maxValue / step);
 }

 public static double floorToStep(double maxValue, double minValue, int ticks) {
  double step = ScaleMath.niceNumber((maxValue - minValue) / ticks);
  return step * Math.floor(minValue / step);
 }

 /**
  * Computes the logarithm base 10 of the argument.
  * @param x the argument, a <code>double</code> greater than zero.
  * @return the base 10 logarithm.
  */
 public static double log10(double x) {
  return Math.log(x) / LN10;
 }

 /*
  * Picks a nice step (2, 5, 10 or 20 times a power of ten) one order of magnitude below <code>x</code>
  */
 public static double niceNumber(double x) {
  // The sign is dropped. For example, x=380 gives f=10 and a fraction of 10, so the result is 100.
  if (x < 0) x = -x;
  double f;
  double niceFraction;

  double exp10 = Math.floor(Math.log(x) / Math.log(10));

  f = Math.pow(10, exp10 - 1.);

  if (x >= 50 * f) {
   niceFraction = 20;
  } else if (x >= 30 * f) {
   niceFraction = 10;
  } else if (x >= 15 * f) {
   niceFraction = 5;
  } else {
   niceFraction = 2;
  }

  double answer = niceFraction * f;
  return answer;
 }

 public static double tickStep(double min, double max,
                               int maxTics, int decPlaces) {
  double delta = max - min;

  // Increase number of desired ticks
  if (decPlaces > 0) {
   // A set number of decimals allows one extra tick.
   ++maxTics;
  }

  // Compute preliminary delta
  if (delta < 0) {
   delta = -delta;
  }
  double d = Math.pow(10, Math.floor(Math.log(delta) / Math.log(10)) - 1.);
  if (d < 1) d = 1;
  double d_rounded;
  double deltaTmp;

  d_rounded = 1. / Math.pow(10, decPlaces);

  deltaTmp = d_rounded;
  if (decPlaces > 0) {
   // The step grows in units of 10^-decPlaces. With delta 1, one decimal and maxTics 5 (6 after
   // the increment), the result is 0.2.
   while ((delta / deltaTmp) > maxTics) {
    deltaTmp += d_rounded;
   }
  } else {
   if (delta >= 50 * d) {
    deltaTmp = 20 * d;
   } else if (delta >= 10 * d && d > 9999) {
    deltaTmp = 10 * d;
   } else {
    deltaTmp = 16 * d;
   }

   // Halves while there are fewer than maxTics ticks. With delta 1000 and maxTics 10, this goes
   // 1600, 800, 400, 200 and stops at 100.
   while ((delta / deltaTmp) < maxTics && deltaTmp > d_rounded) {
    deltaTmp /= 2;
   }

   if (decPlaces == 0) {
    deltaTmp = Math.round(deltaTmp);
   }
  }

  return deltaTmp;
 }

 public static double percentOf(double tmp, double last) {
  // A zero last gives an infinite or NaN result.
  return tmp * (100. / last);
 }

 public static Tick[]  movingAverage(Tick[] spread, int days) {
  int len = spread.length;
  // Entry i averages prices i to i+days-1 but takes its security from entry days+i. With days 3
  // and prices 1 to 5, the result is 2 and 3.
  Tick[] ma = new Tick[Math.max(len-days, 0)];

  if (days > 0 && spread.length > days) {
   double avg = 0.;
   for (int i = 0; i < days; i++) {
    avg += spread[i].price;
   }
   ma[0] = new Tick((short)0, spread[days].security, avg / days, null, null);
   for (int i = 1; i < len-days; i++) {
    // Each average is derived from the previous one rather than recomputed, so rounding error
    // carries forward.
    avg = (ma[i-1].price*days - spread[i-1].price + spread[i-1+days].price) / days;
    ma[i] = new Tick((short)0, spread[days+i].security, avg, null, null);
   }
  }

  return ma;
 }
}
