package isg.f.indicator;

import app.chart.ExtendedScale;
import app.chart.IntradayDateScale;
import app.chart.Scale;
import app.chart.StatisticalScale;
import app.data.PTLDate;

///
///  Static calculations of technical indicators on chart data series.
///

public class TechnicalIndicators
{

   static boolean enabled = true;


   /**
    * Returns null when either array is null or the lengths differ. A NaN on either side gives NaN:
    * [3, NaN] minus [1, 2] gives [2, NaN].
    */
   public static double[] subtractArrays(double[] array1,
      double[] array2)
   {
      if (array1 == null || array2 == null || array1.length != array2.length)
         return null;

      double[] returnValues = new double[array1.length];

      for (int c = 0; c < returnValues.length; ++c) 
      {
         if (!Double.isNaN(array1[c]) && !Double.isNaN(array2[c]))
            returnValues[c] = array1[c] - array2[c];

         else returnValues[c] = Double.NaN;
      }

      return returnValues;
   }


   //  Calculate Simple Moving Average (MA)

   // numDays = # of days to average over

   public static double[] sma(Scale data,
                              int numDays,
                              boolean eliminateOffset)
   {
      // return data series for indicator
      double[] sma ;
      // number of data entries
      int dataLength = data.getSampleCount();
      // Returns null when there are fewer than numDays samples. Without eliminateOffset, entry i
      // is the mean of samples i..i+numDays-1. With it there is one entry per sample, and each
      // mean sits at the index of its last sample with NaN before. When dataLength equals numDays
      // the mean is not computed.
      int smaLength = dataLength - numDays +1;
      if (smaLength <1) return null;
      // initialize new array and fill undefined period with NaN's
      sma = new double[(eliminateOffset?dataLength:smaLength)];
      // offset for shifting the visible data series to the right
      if (eliminateOffset) for (int c = 0; c < numDays; ++c) sma[c] = Double.NaN;

      // calculate initial moving average value after periodcount
      // entries.
      if (numDays<=0 || dataLength<=numDays) return sma;
      // returns a Data Vector filled with NaN-Values
      int smaOffset = 0;
      // numDays-1, not numDays: the first full window ends at sample numDays-1, so it overwrites
      // the last NaN written above.
      if (eliminateOffset) smaOffset=numDays-1;
      int c = 0;
      // this loop tries to get the first usable entry of data
      // sometimes the are NaN values at the beginning of data[]
      // if they are NaN's the SMA Array is filled untill a
      // usable value is found
      while (Double.isNaN(data.getValueAt(c))) 
      {
         // Leading NaN samples are stepped over so the first window starts at the first value. The
         // loop has no upper bound, so at least one sample must be non-NaN.
         sma[c+smaOffset] = Double.NaN;
         c++;
      }
      double smaSum = 0.0;
      // calulate sum over {numDays} elements
      for (int elements = c; elements < c+numDays; ++elements)
         smaSum+= data.getValueAt(elements);
      sma[c+smaOffset] =smaSum/numDays;

      // calculate remaining moving average values
      for (int currentDay = c+1; currentDay<smaLength; ++currentDay) 
      {
         double oldData = data.getValueAt(currentDay-1);
         double newData = data.getValueAt(currentDay-1+numDays);
         // Running update that drops the oldest sample and adds the newest. With numDays 3 and
         // data 1, 2, 3, 4 the first mean is 2 and the next is (2*3 - 1 + 4)/3 = 3. A NaN entering
         // the window carries into every later value, since each value derives from the one
         // before.
         sma[currentDay+smaOffset] = (sma[(currentDay-1)+smaOffset]*numDays -
                                       oldData+newData) / numDays;
      }
      // place sma of the last entry of data in the last sma-field
      if (eliminateOffset)
      {
         double oldData = data.getValueAt(dataLength-numDays-1);
         double newData = data.getValueAt(dataLength-1);
         sma[dataLength-1] = (sma[dataLength-2]*numDays-oldData+newData)/
            numDays;
      }

      return sma;
   }


   //  Calculate Simple Moving Average (MA) quick
   ///  Remember that sma must not be NULL
   //

   public static double[] lastSmaInPlace(Scale data,
                                         double[] sma,
                                         int numDays)
   {
      // number of data entries
      int dataLength = data.getSampleCount();
      // Computes only the newest mean. When data has grown, sma is replaced by a longer copy whose
      // new tail is 0.0 except for the entry written here, so callers must keep the returned
      // array.
      int smaLength = sma.length;
      if (dataLength > smaLength)
      {
         double[] saveSMA = sma;
         sma = new double[dataLength];
         System.arraycopy(saveSMA, 0, sma, 0, smaLength);
      }
      // place sma of the last entry of data in the last sma-field
      int locLast = dataLength-1;
      int locEffectiveOld = dataLength-numDays;
      int locEffectiveLast = dataLength;
      // A NaN from getLastValue() moves the window back one sample. numDays 3 and 10 samples then
      // average samples 6..8 into index 8 instead of 7..9 into index 9.
      double value = data.getLastValue();
      if (Double.isNaN(value)) 
      {
         locLast--;
         locEffectiveOld--;
         locEffectiveLast--;
      }
      // Now compute the sum
      double sum = 0.0;
      for(int firstEntry=locEffectiveOld; firstEntry<locEffectiveLast;
          ++firstEntry)
         sum = sum + data.getValueAt(firstEntry);
      sma[locLast] = sum/numDays;
      return sma;
   }


   //  Calculate Simple Moving Average (MA) quick
   ///  Remember that sma must not be NULL
   //   Array !

   public static double[] lastSmaArray( double[] data,
                                        double[] sma,
                                        int numDays)
   {
      // number of data entries
      int dataLength = data.length;
      int smaLength = sma.length;
      if (dataLength > smaLength)
      {
         double[] saveSMA = sma;
         sma = new double[dataLength];
         System.arraycopy(saveSMA, 0, sma, 0, smaLength);
      }
      // place sma of the last entry of data in the last sma-field


      int locLast = dataLength-1;
      int locEffectiveOld = dataLength-numDays;
      
      int locEffectiveLast = dataLength;
      // The NaN test reads data at the last index of the old sma length. With sma of length 9 and
      // data of length 10 that is data[8].
      double value = data[smaLength-1];
      if (Double.isNaN(value)) 
      {
         locLast--;
         locEffectiveOld--;
         locEffectiveLast--;
      }
      // Now compute the sum
      double sum = 0.0;
      for(int firstEntry=locEffectiveOld; firstEntry<locEffectiveLast;
          ++firstEntry)
         sum = sum + data[firstEntry];
      sma[locLast] = sum/numDays;
      return sma;
   }


   //
   //  Calculate Exponential Moving Average (EMA).  This method simply a
   //  call to emaDetailed with the boolean argument set to false
   //

   public static double[] ema(Scale data,
                              double smoothing,
                              int numDays)
   {
      return emaDetailed(data, smoothing, numDays, false, false);
   }

   //
   //  Calculate Exponential Moving Avearage (EMA). returns an array consisting
   //  of exponential moving average values recursively calculated as:
   //
   //  EMA(prev) + smoothing*(Val-EMA(prev))
   //

   public static double[] emaDetailed(Scale data,
                                                        double smoothing,
                                                        int numDays,
                                                        boolean eliminateOffset,
                                                        boolean debug)
   {
      // Debug output goes to System.out, one line per computed value.
      if (debug) System.out.println("getEMA("+data+", "+smoothing+", "+numDays
         +", "+eliminateOffset+", "+debug+")");
      // return a Vector with calculated Values based on the Parameters
      double[] ema = sma(data, numDays, eliminateOffset);
      // The recursion starts from the sma result. Only the first non-NaN mean survives as the
      // seed; every later entry is overwritten.
      int emaLength = data.getSampleCount();
      int dataLength = emaLength - numDays;
      if (dataLength <1) return null;
      int emaOffset = 0;
      if (eliminateOffset) emaOffset =numDays;
      // Get Data field that represents firtst data > NaN
      int c = 1;
      while (c+emaOffset-1<emaLength && Double.isNaN(ema[c+emaOffset-1])) c++;

      // calulation remaining Moving Average values recursively
      for (int currentDay = c; currentDay <dataLength; ++currentDay) 
      {
         // Without eliminateOffset, entry currentDay pairs with sample currentDay+numDays, and the
         // result is numDays-1 shorter than data.
         double val  = ema[currentDay+emaOffset-1];
         double val2 = data.getValueAt(currentDay+numDays);
         // smoothing is used as given. With 2/(numDays+1) and numDays 9 it is 0.2, so a previous
         // 10 and a sample 15 give 10 + 0.2*5 = 11.
         ema[currentDay+emaOffset] = val + smoothing * (val2- val);
         if (debug) System.out.println("lSMA["+(currentDay+emaOffset)+"]="+
            ema[currentDay+emaOffset]+", val="+val+", data.getNthValue("+(
            currentDay+numDays)+")="+
            data.getValueAt(currentDay+numDays)+", von:"+PTLDate.toDateString(
            data.getNodeAt(currentDay+numDays)));

      }
      return ema;
   }


   //
   //  Calculate EMA based on OTHER EMA moving average
   //

   public static double[] emaOfArray(double[] origEma, double smoothing, int numDays)
   {
      // return data series for indicator
      double[] ema = smaOfArray(origEma, numDays);

      // number of data entries
      int emaLength = origEma.length;
      // Seeds from smaOfArray, whose first mean sits at the index of its last input. The recursion
      // then continues in place, so every entry lines up with origEma by index.
      int dataLength = emaLength - numDays;
      if (dataLength <1) return null;
      int emaOffset = numDays;

      // Get Data field that represents firtst data > NaN
      int c = 1;
      while (c+emaOffset-1<emaLength && Double.isNaN(ema[c+emaOffset-1])) c++;

      // calulation remaining Moving Average values recursively
      for (int currentDay = c; currentDay <dataLength; ++currentDay)
      {
         double oldEmaVal  = ema[currentDay+emaOffset-1];
         double newOrigEmaVal = origEma[currentDay+numDays];
         ema[currentDay+emaOffset] = oldEmaVal + smoothing *
            (newOrigEmaVal - oldEmaVal);
      }
      return ema;
   }


   //
   //  Calculate MACD.
   //

   public static double[] macd(Scale data,
                               int numDays1,
                               int numDays2)
   {
      // find number of samples
      int dataLength = data.getSampleCount();
      // The periods are swapped if needed so numDays2 is the longer. Equal periods give a line of
      // zeros.
      if (numDays2 <= numDays1) 
      {
         int temp=numDays2;
         numDays2=numDays1;
         numDays1=temp;
      }
      // At least numDays2 samples are needed. With exactly numDays2 the whole result is NaN.
      if (dataLength < numDays2) return null;

      // mingle data for indicator

      double[] macd = new double[dataLength];

      // Calculate the modifiers needed for the slope for ease of computation

      int pivotDate = numDays2;
      int pivotModifier = numDays2 - numDays1;

      // elimiate therm leading dates -- no value

      for (int currentDay=0; currentDay<numDays2; ++currentDay)
         macd[currentDay] = Double.NaN;

      // Determine the exponential moving average for daily values recursively

      final double smoothing1 = 2.0 / (numDays1 + 1);
      // With 2/(N+1), 12 gives about 0.154 and 26 about 0.074.
      final double smoothing2 = 2.0 / (numDays2 + 1);
     

      // Both EMAs are unshifted, so the same index belongs to different samples in each. The
      // offset in the loop lines them up.
      double[] ema1 = ema(data, smoothing1, numDays1);
      double[] ema2 = ema(data, smoothing2, numDays2);

      // Calculate the observed slope with calculations

      int offset = numDays2 - numDays1;
      // ema1[i+offset] and ema2[i] both pair with sample i+numDays2 under the pairing emaDetailed
      // uses, and the difference is stored there. With 12 and 26 the first value is ema1[14] -
      // ema2[0] at index 26.
      for (int currentDay=0; currentDay<(dataLength-numDays2); 
         ++currentDay)
         macd[currentDay+pivotDate] = ema1[currentDay+offset] -
            ema2[currentDay];
      
      // return data series for indicator

      return(macd);
   }


   //
   //  Calculate EMA based on OTHER EMA moving average with better seeding
   //

   public static double[] emaSeeded(double origEma[], int numDays,
      int firstIndex, int lastIndex)
   {
      // After the swap, lastIndex sets the seed. The seed is the mean of the numDays entries
      // starting at lastIndex, moved forward past NaN entries, and it is stored one index after
      // that window. With lastIndex 5 and numDays 3, the mean of 5..7 is stored at index 8 and
      // everything before it is NaN.
      if (origEma==null) return null;
      // estimate the size of array for storing data and further studies
      // initialise new H-vector with the approprate size and the data of partial
      // stock history
      // number of data entries
      int emaLength = origEma.length;
      int dataLength = emaLength - numDays;
      // numDays 3 gives 0.5.
      double smoothing = 2.0 / (numDays + 1);
      if (dataLength <1) return null;
      if (firstIndex > lastIndex) 
      {
         int temp = lastIndex;
         lastIndex = firstIndex;
         firstIndex = temp;
      }
      double[] ema = new double[emaLength];
      // Get Data field that represents firtst data > NaN
      int c = lastIndex+numDays;
      while (c-numDays<emaLength && Double.isNaN(origEma[c-numDays])) c++;

      // Fill non-valid values with NaNs
      for (int i = 0; i<c;++i) ema[i] = Double.NaN;
      // Calculate initial moving average value after periodcount
      // entries.
      double smaSum = 0.0;
      // calulate sum over {numDays} elements
      for (int elements = c-numDays; elements < c; ++elements)
         smaSum+= origEma[elements];
      ema[c] =smaSum/numDays;
      // calulation remaining Moving Average values recursively
      for (int currentDay=c+1; currentDay <emaLength; ++currentDay)
      {
         double oldEmaVal  = ema[currentDay-1];
         double newOrigEmaVal = origEma[currentDay];
         ema[currentDay] = oldEmaVal + smoothing *
            (newOrigEmaVal - oldEmaVal);
      }
      return ema;
   }


   //
   //  Calculate Ration in percentage for a lookback period
   //  returns a Ratio not a difference !
   //

   public static double[] ratioPercent(Scale data, int numDays)
   {
      // return data series for indicator
      int dataLength = data.getSampleCount()-numDays;
      // Entry i is sample i over sample i-numDays times 100, so an unchanged value reads 100 and a
      // rise from 100 to 110 reads 110. A zero earlier sample gives an infinity or NaN.
      if (dataLength < 1) return null;
      double[] rr = new double[data.getSampleCount()];

      // elimiate therm leading dates -- no value
      for (int currentDay=0; currentDay<numDays; ++currentDay)
         rr[currentDay] = Double.NaN;
      // Calculate ROC
      for (int currentDay=0; currentDay<dataLength; ++currentDay)
         rr[currentDay+numDays] = data.getValueAt(currentDay+numDays)/
            data.getValueAt(currentDay)*100.0;
      return(rr);
   }


   //
   //  Calculate Momentum a.k.a. Rate of Change
   //
   //

   public static double[] momentum(Scale data, int numDays)
   {
      // return data series for indicator
      int dataLength = data.getSampleCount()-numDays;
      // Plain difference: 110 against 100 numDays earlier gives 10. Needs more than numDays
      // samples.
      if (dataLength < 1) return null;
      double[] rr = new double[data.getSampleCount()];

      // elimiate therm leading dates -- no value
      for (int currentDay=0; currentDay<numDays; ++currentDay)
         rr[currentDay] = Double.NaN;
      // Calculate ROC
      for (int currentDay=0; currentDay<dataLength; ++currentDay)
         rr[currentDay+numDays] = data.getValueAt(currentDay+numDays)-
            data.getValueAt(currentDay);
      return(rr);
   }


 //
  //  Calculate Relative Strength Index
  //
  //

   public static double[] rsi(Scale data,
                              int numDays)
   {
      // return data series for indicator
      // number of data entries
      int rsiLength = data.getSampleCount();
      // Returns null unless there are more than numDays samples. Gains and losses are summed over
      // the whole window for every entry, so the cost grows with samples times numDays. Clearing
      // trailing NaN samples needs at least one non-NaN sample.
      double[] rsi = new double[rsiLength];
      if (rsiLength-numDays<1) return null;

      // elimiate therm leading dates -- no value
      for (int currentDay=0; currentDay<numDays; ++currentDay)
         rsi[currentDay] = Double.NaN;

      // The window for currentDay reaches back to sample currentDay-numDays, which is sample 0 for
      // the first entry.
      for (int currentDay=numDays; currentDay<rsiLength; ++currentDay)
      {
         // Get the cumulative sum of the US and DS relative to the latest
         // value observed.  
         double rs = averageGain(data, currentDay, numDays) /
            averageLoss(data, currentDay, numDays);
         // Average gain 2 over average loss 1 gives rs 2 and 100 - 100/3 = 66.67. No losses make
         // rs infinite and the value 100; a flat window gives 0/0 and NaN.
         double value = 100 - (100 / (1 + rs));
         rsi[currentDay] = value;
      }
      // elimiate therm trailing dates -- no value
      for (int currentDay=rsiLength-1; Double.isNaN(data.getValueAt(
         currentDay)); rsi[currentDay--] = Double.NaN);
      return(rsi);
   }


   //
   //  Calculate Stochastic %K
   //
   //

   public static double[] stochasticK(StatisticalScale dataNodes, int numDays)
   {
      // number of data entries
      int kLength = dataNodes.getSampleCount();
      if (kLength-numDays<1) return null;
      if (kLength<=numDays) return null;
      // initialize return array
      double[] percentK = new double[kLength];
      // elimiate therm leading dates -- no value
      for (int currentDay=0; currentDay<numDays; ++currentDay)
         percentK[currentDay] = Double.NaN;


      // Calculate %K for each day from day numDays-1 on
      for (int currentDay=numDays-1; currentDay<kLength; ++currentDay)
      {
         // Use helper methods to identify highest high and lowest low
         double highestHigh = highestHighAt(currentDay-numDays, 
                                            numDays, dataNodes);
         // Together with the call above, both windows cover currentDay-numDays+1..currentDay;
         // numDays 14 and currentDay 20 give 7..20. The first pass starts one below numDays and
         // overwrites the NaN placed there.
         double lowestLow = lowestLowAt(currentDay-numDays, 
                                        numDays, dataNodes);
         // Calculate %K; a division by zero yields NaN
         percentK[currentDay] = (double)(100 * ((dataNodes.getClose(currentDay)
                                - lowestLow) / (highestHigh - lowestLow)));
         // replace an undefined value with 50
         if (Double.isNaN(percentK[currentDay])) percentK[currentDay]=50.00;
      }
      // Trailing samples with a NaN value get NaN again, replacing the 50 the loop wrote for them.
      for (int currentDay=kLength-1; Double.isNaN(dataNodes.getValueAt(
         currentDay)); ) percentK[currentDay--] = Double.NaN;
      return (percentK);
   }


   //
   //  Calculate ZigZag. The ZigZag indicator filters out price movements 
   //  that are less than a user-specified percentage. By removing 
   //  smaller movements, the peaks and valleys become distinct and 
   //  make it easier to analyze the underlying trends 
   //  and identify chart patterns. 
   //

   public static double[] zigZag(StatisticalScale data, double percentage,
      boolean useClose, IntradayDateScale dates)
   {
      double [] zigzag;
    
      // initialize new array of size (array length)
      zigzag = new double[data.getSampleCount()];
    
      for (int c = 0; c< zigzag.length; ++c)
         zigzag[c]= Double.NaN;

      // Index 0 is the first reference. A zero last_val makes percentc infinite or NaN.
      double last_val = data.getClose(0);
      zigzag[0]= last_val;
      double percentc=0;

      // pivot_index is the index of the last inserted value

      int pivot_index =0; 
      int start_index=0;

      // find datavalidity endpoint

      int endSample = zigzag.length-1;
      // Trailing NaN samples are skipped so the last pivot lands on the last sample with a value.
      // At least one getClose must be non-NaN.
      double value = data.getClose(endSample);
      while (Double.isNaN(value)) value = data.getClose(--endSample);
      //  search max/min with close values or with high/low values
      {      
         if (useClose)
         {
            boolean newHigh = true;
            // While newHigh holds, a bar at or above the current pivot moves the pivot to itself
            // and clears the old one, so only the extreme of each leg survives. With newHigh false
            // the same happens for bars at or below it. NaN bars fail every comparison and never
            // become pivots.
            for (int x=0; x < zigzag.length; ++x)
            {
               // percentc is taken before this pass may move last_val, so a bar that extends the
               // pivot is still judged against the old reference. With last_val 100 and percentage
               // 5, a bar at 94 gives -6 and turns the trend down.
               percentc = (data.getClose(x)-last_val)/last_val*100.0;
               // next trend is up and a new highest value is found:
               if (newHigh && data.getClose(x) >= zigzag[pivot_index])
               {
                  // new price is last highest value
                  last_val = data.getClose(x);
                  // set new pivot point
                  zigzag[x] = last_val;
                  // remove previous pivot
                  zigzag[pivot_index] = Double.NaN;
                  // reference this new pivot
                  pivot_index = x;
               }
               // next trend is down and a new lowest value is found:
               else if (!newHigh && data.getClose(x) <= zigzag[pivot_index])
               {
                  // new price is last lowest value
                  last_val = data.getClose(x);
                  // set new pivot point
                  zigzag[x] = last_val;
                  // remove previous pivot
                  zigzag[pivot_index] = Double.NaN;
                  // reference this pivot
                  pivot_index = x;
               }
               // value rose by the threshold
               if (percentc >= percentage)
               {
                  // new price is last highest value
                  last_val = data.getClose(x);
                  // set new pivot point
                  zigzag[x] = last_val;
                  // change trend
                  newHigh = true;
                  // old pivot index is start_index now
                  start_index = pivot_index;
                  // set index to actual position
                  pivot_index = x;
               }
               // value dropped by the threshold
               else if (percentc <= -percentage)
               {
                  // new price is last lowest value
                  last_val = data.getClose(x);
                  // set new pivot point
                  zigzag[x] = last_val;
                  // change trend
                  newHigh = false;
                  // old pivot index is start_index now
                  start_index = pivot_index;
                  // set index to actual position
                  pivot_index = x;
               }
            }
            // set first and last pivot
            zigzag[0]= data.getClose(0);
            // The end sample is set after the pass, like index 0 just above, so the fill step
            // always has pivots at both ends.
            zigzag[endSample] = data.getClose(
               endSample);
         }
         else
         {
            // search using high,low values            
            boolean newHigh = true;
            // In this mode an up leg is followed on getHigh and a down leg on getLow.
            // percentc is measured on the side that matches the current trend.
            for (int x=0; x < zigzag.length; ++x)
            {
               // determine percentage change with  specific value
               if (newHigh) percentc = (data.getHigh(x)-last_val
                  ) / last_val * 100.0;
               else percentc = (data.getLow(x)-last_val
                  ) / last_val * 100.0;
               // next trend is up and a new highest value is found:
               if (newHigh && data.getHigh(x) >= zigzag[pivot_index])
               {
                  // new price is last highest value
                  last_val = data.getHigh(x);
                  // set new pivot point
                  zigzag[x] = last_val;
                  // remove previous pivot
                  zigzag[pivot_index] = Double.NaN;
                  // reference this new pivot
                  pivot_index = x;
               }
               // next trend is down and a new lowest value is found:
               else if (!newHigh && data.getLow(x)<=zigzag[pivot_index])
               {
                  // new price is last lowest value
                  last_val = data.getLow(x);
                  // set new pivot point
                  zigzag[x] = last_val;
                  // remove previous pivot
                  zigzag[pivot_index] = Double.NaN;
                  // reference this pivot
                  pivot_index = x;
               }
               // value rose by the threshold
               if (percentc >= percentage)
               {
                  // new price is last highest value
                  last_val = data.getHigh(x);
                  // set new pivot point
                  zigzag[x] = last_val;
                  // change trend
                  newHigh = true;
                  // old pivot index is start_index now
                  start_index = pivot_index;
                  // set index to actual position
                  pivot_index = x;
               }
               // value dropped by the threshold
               else if (percentc <= -percentage)
               {
                  // new price is last lowest value
                  last_val = data.getLow(x);
                  // set new pivot point
                  zigzag[x] = last_val;
                  // change trend
                  newHigh = false;
                  // old pivot index is start_index now
                  start_index = pivot_index;
                  // set index to actual position
                  pivot_index = x;
               }
            }
            // set first and last pivot
            zigzag[0]= data.getClose(0);
            if (newHigh) zigzag[endSample]=data.getHigh(
               endSample);
            else zigzag[endSample]=data.getLow(
               endSample);
         }
      }

      // Now let's take calculate values for the slope (for Intra-Day Trades)

      int lastsample=0;
      int overlap=-1;

      // Walks only up to endSample. Each non-NaN entry closes a segment that began at the previous
      // pivot, and the gap is filled. On the first pass index 0 is both ends, which fills nothing.
      for (int x=0;x<=endSample;++x)
      {
         // An ExtendedScale gets spacing by dates; any other scale is spaced by index.
         if (data instanceof ExtendedScale)
         {
            if (x==zigzag.length) overlap=x;
            // if it is the first entry make this the startsample
            if (lastsample==-1 && !Double.isNaN(zigzag[x])) lastsample=x;
            else if (overlap==-1 && !Double.isNaN(zigzag[x])) overlap=x;
            // calculate deltas
            if (overlap !=-1) 
            {
               // Here the spacing comes from dates.getOverlapDates between the two nodes, not from
               // the index distance. Each filled point is placed by its own offset from lastsample
               // rather than by stepping from its neighbour.
               double delta = zigzag[lastsample]-zigzag[overlap];
               double tovers = dates.getOverlapDates(data.getNodeAt(lastsample), 
                  data.getNodeAt(overlap));
               double slope = delta/tovers;
               // now fill the array with the unknown values
               for (int y=lastsample+1;y<overlap;++y) 
               {
                  double time = dates.getOverlapDates(data.getNodeAt(
                     lastsample), data.getNodeAt(y));
                  zigzag[y] = zigzag[lastsample]-slope*time;
               }
               // now set last to overlap
               lastsample = overlap;
               overlap = -1;
            }
         }
         else 
         {
            if (x==zigzag.length) overlap=x;
            // if it is the first entry make this the startsample
            if (lastsample==-1 && !Double.isNaN(zigzag[x])) lastsample=x;
            else if (overlap==-1 && !Double.isNaN(zigzag[x])) overlap=x;
            if (overlap!=-1) 
            {
               double delta = zigzag[lastsample]-zigzag[overlap];
               // Neighbouring pivots are joined by a straight line stepped by index. Pivots 10 at
               // index 2 and 16 at index 5 give slope (10-16)/3 = -2, so indexes 3 and 4 become 12
               // and 14.
               double tovers = overlap - lastsample;
               double slope = delta/tovers;
               // now fill the array with the unknown values
               for (int y=lastsample+1;y<overlap;++y)
                  zigzag[y] = zigzag[y-1]-slope;
               // now set last to overlap
               lastsample = overlap;
               overlap = -1;
            }
         }
      }  
      return(zigzag);
   }





   //
   //  Calculate ZigZag. The ZigZag indicator filters out price movements 
   //  that are less than a user-specified percentage. By removing 
   //  smaller movements, the peaks and valleys become distinct and 
   //  make it easier to analyze the underlying trends 
   //  and identify chart patterns. 
   //

   public static double[] zigZagPrice(Scale data, double percentage,
      IntradayDateScale dates, boolean daytrader)
   {
      double [] zigzag;
    
      // initialize new array of size (array length)
      zigzag = new double[data.getSampleCount()];
    
      for (int c = 0; c< zigzag.length; ++c)
         zigzag[c]= Double.NaN;
      double last_val=0;
      // this algo assumes that zigzag[0] is not a NaN. This value is zeroth
      // datapoint is committed to be valid as follows
      // -- Scan from the beginning to find the first valid data node
      int firstSample=0;
      // The first non-NaN sample becomes the starting pivot. An all-NaN series returns the all-NaN
      // array just below.
      while (firstSample < zigzag.length &&
         Double.isNaN(data.getValueAt(firstSample))) ++firstSample;
      if (firstSample>=zigzag.length) return zigzag; // at least a valid array
      last_val = data.getValueAt(firstSample);
      zigzag[firstSample]= last_val;
      double percentc=0;

      // pivot_index is the index of the last inserted value

      int pivot_index =firstSample;
      int start_index=firstSample;


      // find datavalidity endpoint

      int endSample = zigzag.length-1;
      double value = data.getValueAt(endSample);
      while (Double.isNaN(value)) value = data.getValueAt(--endSample);

      // -- now we can safely assume that zigzag[firstSample] is valid

      {      
            boolean newHigh = true;
            // Same pivot rules as the close mode of zigZag, applied to getValueAt from the first
            // valid sample on.
            for (int x=firstSample; x < zigzag.length; ++x)
            {
               percentc = (data.getValueAt(x)-last_val)/last_val*100.0;
               // next trend is up and a new highest value is found:
               if (newHigh && data.getValueAt(x) >= zigzag[pivot_index])
               {
                  // new price is last highest value
                  last_val = data.getValueAt(x);
                  // set new pivot point
                  zigzag[x] = last_val;
                  // remove previous pivot
                  zigzag[pivot_index] = Double.NaN;
                  // reference this new pivot
                  pivot_index = x;
               }
               // next trend is down and a new lowest value is found:
               else if (!newHigh && data.getValueAt(x) <= zigzag[pivot_index])
               {
                  // new price is last lowest value
                  last_val = data.getValueAt(x);
                  // set new pivot point
                  zigzag[x] = last_val;
                  // remove previous pivot
                  zigzag[pivot_index] = Double.NaN;
                  // reference this pivot
                  pivot_index = x;
               }
               // value rose by the threshold
               if (percentc >= percentage)
               {
                  // new price is last highest value
                  last_val = data.getValueAt(x);
                  // set new pivot point
                  zigzag[x] = last_val;
                  // change trend
                  newHigh = true;
                  // old pivot index is start_index now
                  start_index = pivot_index;
                  // set index to actual position
                  pivot_index = x;
               }
               // value dropped by the threshold
               else if (percentc <= -percentage)
               {
                  // new price is last lowest value
                  last_val = data.getValueAt(x);
                  // set new pivot point
                  zigzag[x] = last_val;
                  // change trend
                  newHigh = false;
                  // old pivot index is start_index now
                  start_index = pivot_index;
                  // set index to actual position
                  pivot_index = x;
               }
            }
            // set first and last pivot
            zigzag[0]= data.getValueAt(0);
            zigzag[endSample] = data.getValueAt(
               endSample);
      }

      // Now let's take calculate values for the slope (for Intra-Day Trades)

      int lastsample=0;
      int overlap=-1;

      for (int x=0;x<=endSample;++x)
      {
         // daytrader selects spacing by dates.getOverlapDates; otherwise points are stepped by
         // index as in zigZag.
         if (daytrader)
         {
            if (x==zigzag.length) overlap=x;
            // if it is the first entry make this the startsample
            if (lastsample==-1 && !Double.isNaN(zigzag[x])) lastsample=x;
            else if (overlap==-1 && !Double.isNaN(zigzag[x])) overlap=x;
            // calculate deltas
            if (overlap !=-1) 
            {
               double delta = zigzag[lastsample]-zigzag[overlap];
               double tovers = dates.getOverlapDates(data.getNodeAt(lastsample), 
                  data.getNodeAt(overlap));
               double slope = delta/tovers;
               // now fill the array with the unknown values
               for (int y=lastsample+1;y<overlap;++y) 
               {
                  double time = dates.getOverlapDates(data.getNodeAt(
                     lastsample), data.getNodeAt(y));
                  zigzag[y] = zigzag[lastsample]-slope*time;
               }
               // now set last to overlap
               lastsample = overlap;
               overlap = -1;
            }
         }
         else 
         {
            if (x==zigzag.length) overlap=x;
            // if it is the first entry make this the startsample
            if (lastsample==-1 && !Double.isNaN(zigzag[x])) lastsample=x;
            else if (overlap==-1 && !Double.isNaN(zigzag[x])) overlap=x;
            if (overlap!=-1) 
            {
               double delta = zigzag[lastsample]-zigzag[overlap];
               double tovers = overlap - lastsample;
               double slope = delta/tovers;
               // now fill the array with the unknown values
               for (int y=lastsample+1;y<overlap;++y)
                  zigzag[y] = zigzag[y-1]-slope;
               // now set last to overlap
               lastsample = overlap;
               overlap = -1;
            }
         }
      }  
      return(zigzag);
   }






   /**
    * Sums only the rises among the numDays one-step changes ending at lastDay and divides by
    * numDays, not by the number of rises. numDays 3 and samples 10, 12, 11, 14 give rises 2 and 3,
    * so 5/3 = 1.67. lastDay must be at least numDays.
    */
   private static double averageGain(Scale data,
                                     int lastDay,
                                     int numDays)
   {
      double totalAverage = 0;
      double loss = 0;
      for (int currentDay=lastDay; currentDay>(lastDay-numDays); --
              currentDay) 
      {
         double diff = data.getValueAt(currentDay)- 
            data.getValueAt(currentDay-1);
         if (diff >0) totalAverage += diff;         
      }
      double pos = totalAverage/numDays;
      return pos;
   }


   /**
    * Mirror of averageGain for falls, returned as a positive number. The same samples give 1/3 =
    * 0.33.
    */
   private static double averageLoss(Scale data,
                                     int lastDay,
                                     int numDays)
   {
      double totalAverage = 0;
      double loss = 0;
      for (int currentDay=lastDay; currentDay>(lastDay-numDays); --
              currentDay) 
      {
          double diff = data.getValueAt(currentDay) - 
             data.getValueAt(currentDay-1);
          if (diff<0) 
             totalAverage += -diff;
      }
      double neg = totalAverage/numDays;
      return neg;
   }


   //  Calculate Percent Change
   //
   //  Each entry in the resulting set represents the percentage change in the
   //  underlying instrument over the observed number of days.
   //
   //

   public static double[] percentChange(Scale data, int numDays)
   {
      // 110 against 100 numDays earlier gives 10. Returns null unless there are more than numDays
      // samples.
      int dataLength= data.getSampleCount()-numDays;
      if (dataLength<1) return null;
      // return data series for indicator
      double[] pctChange = new double[data.getSampleCount()];
      // elimiate therm leading dates -- no value
      for (int currentDay=0; currentDay<numDays; ++currentDay)
         pctChange[currentDay] = Double.NaN;
      // Determine the percentage change over the past numDay days

      for (int currentDay=0; 
              currentDay<dataLength; ++currentDay) 
      {
         pctChange[currentDay+numDays] = 
            (data.getValueAt(currentDay+numDays)
             - data.getValueAt(currentDay)) /
          data.getValueAt(currentDay) * 100.0;
      }
      return(pctChange);
   }


   //
   //  Calculate On-Balance Volume
   //

   public static double[] onBalanceVolume(StatisticalScale dataNodes)
   {
      // Index 0 is written unconditionally, so at least one sample is needed. The line starts at
      // getFirstVolume(), the first volume.
      int dataLength = dataNodes.getSampleCount();
      double[] obv = new double[dataLength];
      obv[0] = dataNodes.getFirstVolume();
      for (int currentDate=1; currentDate<dataLength; ++currentDate)
      {
         // A rise adds the bar's getVolume, a fall subtracts it, and an equal or NaN comparison
         // carries the total. 1000 and a rise with offset 50 give 1050.
         if (dataNodes.getValueAt(currentDate) > 
             dataNodes.getValueAt(currentDate-1))
            obv[currentDate] = obv[currentDate-1] +
               dataNodes.getVolume(currentDate);
         else if (dataNodes.getValueAt(currentDate) <
                  dataNodes.getValueAt(currentDate-1))
            obv[currentDate] = obv[currentDate-1] -
               dataNodes.getVolume(currentDate);
         else obv[currentDate] = obv[currentDate-1];
      }
      // elimiate therm trailing dates -- no value
      for (int currentDay=dataLength-1; Double.isNaN(dataNodes.getValueAt(
         currentDay)); ) obv[currentDay--] = Double.NaN;
      return obv;
   }


   //
   //  Calculate Williams %R
   //

   public static double[] williamsPercentR(StatisticalScale dataNodes,
      int numDays)
   {
      int arrayLength = dataNodes.getSampleCount();
      if (arrayLength-numDays<1 || arrayLength<numDays) return null;
      double[] percentR = new double[arrayLength];
      // elimiate therm leading dates -- no value
      for (int currentDay=0; currentDay<numDays; ++currentDay)
         percentR[currentDay] = Double.NaN;
      // The window for currentDay is samples currentDay+1..currentDay+numDays, ending at the index
      // written. High 20, low 10 and getClose 18 give (20-18)/10 * -100 = -20. A zero range
      // gives NaN or an infinity.
      for (int currentDay=0; currentDay<arrayLength-numDays;
         ++currentDay)
      {
         double highestHigh = highestHighAt(currentDay, numDays, dataNodes);
         double lowestLow = lowestLowAt(currentDay, numDays, dataNodes);
         percentR[currentDay+numDays] = (highestHigh - dataNodes.getClose(
            currentDay+numDays)) / (highestHigh - lowestLow) * -100.0;
      }
      return percentR;
   }


   //
   //  Calculate Money Flow Index based on the typical price
   //

   public static double[] moneyFlowIndex(StatisticalScale dataNodes,
      int numDays)
   {
      int arrayLength = dataNodes.getSampleCount();
      // With exactly numDays samples every entry stays NaN.
      if (arrayLength < numDays) return null;
      double[] positiveFlow = new double[arrayLength];
      double[] negativeFlow = new double[arrayLength];
      double[] moneyRatio = new double[arrayLength];
      double[] mfi = new double[arrayLength];
      // elimiate therm leading dates -- no value
      for (int c=0; c<numDays; ++c)
      {
         moneyRatio[c] = Double.NaN;
         mfi[c] = Double.NaN;
      }
      double[] typicalP = typicalPrice(dataNodes);
      positiveFlow[0] = 0.0;
      negativeFlow[0] = 0.0;
      for (int c=1; c<arrayLength; ++c)
      {
         // An unchanged typical price counts as positive flow. Index 0 has no predecessor and
         // carries no flow.
         if (typicalP[c] >= typicalP[c-1])
         {
            positiveFlow[c] = typicalP[c] * dataNodes.getVolume(c);
            negativeFlow[c] = 0.0;
         }
         else
         {
            positiveFlow[c] = 0.0;
            negativeFlow[c] = typicalP[c] * dataNodes.getVolume(c);
         }
      }
      for (int c=0; c<arrayLength-numDays; ++c)
      {
         double positiveSum = 0.0;
         double negativeSum = 0.0;
         // The window c..c+numDays-1 ends one sample before the index it is written to.
         for (int day=c; day<c+numDays; ++day)
         {
            positiveSum += positiveFlow[day];
            negativeSum += negativeFlow[day];
         }
         moneyRatio[c] = positiveSum / negativeSum;
         // Positive 300 and negative 100 give ratio 3 and 100 - 100/4 = 75. No negative flow gives
         // an infinite ratio and 100.
         mfi[c+numDays] = 100.0 - 100.0 / (1.0 + moneyRatio[c]);
      }
      // elimiate therm trailing dates -- no value
      for (int currentDay=arrayLength-1; Double.isNaN(dataNodes.getValueAt(
         currentDay)); ) mfi[currentDay--] = Double.NaN;
      return mfi;
   }


   //
   //  Calculate Ultimate Oscillator over three periods
   //

   public static double[] ultimateOscillator(StatisticalScale dataNodes,
      int numDays1, int numDays2, int numDays3)
   {
      // The periods must be ascending; otherwise null.
      if (numDays1 > numDays2 || numDays2 > numDays3 || numDays1 > numDays3)
         return null;
      int arrayLength = dataNodes.getSampleCount();
      if (arrayLength < numDays3) return null;
      double[] buyingPressure = new double[arrayLength];
      double[] trueRanges = new double[arrayLength];
      dataNodes.getFirstLow();
      // Index 0 has no previous bar and takes the first close, high and low (getFirstClose,
      // getFirstHigh and getFirstLow) instead of per-sample values.
      buyingPressure[0] = dataNodes.getFirstClose();
      trueRanges[0] = dataNodes.getFirstHigh() - dataNodes.getFirstLow();
      for (int c=1; c<arrayLength; ++c)
      {
         buyingPressure[c] = dataNodes.getClose(c) - Math.min(
            dataNodes.getLow(c), dataNodes.getClose(c-1));
         trueRanges[c] = trueRange(dataNodes.getClose(c-1),
            dataNodes.getHigh(c), dataNodes.getLow(c));
      }
      double[] pressureSum1 = rollingSum(buyingPressure, numDays1);
      double[] pressureSum2 = rollingSum(buyingPressure, numDays2);
      double[] pressureSum3 = rollingSum(buyingPressure, numDays3);
      double[] rangeSum1 = rollingSum(trueRanges, numDays1);
      double[] rangeSum2 = rollingSum(trueRanges, numDays2);
      double[] rangeSum3 = rollingSum(trueRanges, numDays3);
      double[] uo = new double[arrayLength];
      // elimiate therm leading dates -- no value
      for (int c=0; c<numDays3; ++c) uo[c] = Double.NaN;
      // With periods 7, 14 and 28 the weights are 4 and 2, the longest period counts once, and the
      // sum is divided by numDays1, 7.
      double weight1 = (double) numDays3 / numDays1;
      double weight2 = (double) numDays3 / numDays2;
      // Starts at numDays3 because rollingSum leaves entries below its own period at zero. From
      // here on all six sums are filled.
      for (int c=numDays3; c<arrayLength; ++c)
         uo[c] = (weight1 * (pressureSum1[c] / rangeSum1[c]) + weight2 *
            (pressureSum2[c] / rangeSum2[c]) + pressureSum3[c] /
            rangeSum3[c]) / numDays1 * 100.0;
      // elimiate therm trailing dates -- no value
      for (int currentDay=arrayLength-1; Double.isNaN(dataNodes.getValueAt(
         currentDay)); ) uo[currentDay--] = Double.NaN;
      return uo;
   }


   //
   //  Rolling sum over numDays entries; leading entries stay zero
   //

   private static double[] rollingSum(double[] data, int numDays)
   {
      int length = data.length;
      double[] sums = new double[length];
      // Needs numDays > 0 and more than numDays entries; otherwise every sum is 0.0. Entry c sums
      // data[c-numDays+1..c], so with numDays 3, sums[3] = data[1] + data[2] + data[3].
      if (numDays > 0 && data.length > numDays)
      {
         for (int c=numDays; c<length; ++c)
         {
            sums[c] = 0.0;
            for (int day=c; day>c-numDays; --day)
               sums[c] += data[day];
         }
         return sums;
      }
      return sums;
   }


   //
   //  Sum of close changes over numDays, each weighted by the given series
   //

   public static double[] weightedPriceChange(int numDays,
      StatisticalScale dataNodes, Scale weights)
   {
      // There is no null return, so numDays must not exceed the sample count or the NaN fill runs
      // past the array.
      int arrayLength = dataNodes.getSampleCount();
      int dataLength = arrayLength - numDays;
      double[] result = new double[arrayLength];
      // elimiate therm leading dates -- no value
      for (int c=0; c<numDays; ++c) result[c] = Double.NaN;
      for (int c=0; c<dataLength; ++c)
      {
         result[c+numDays] = 0.0;
         // numDays 2 gives result[2] = (s1-s0)*w1 + (s2-s1)*w2, with s from getClose and w taken
         // from weights at the later sample.
         for (int day=1; day<=numDays; ++day)
            result[c+numDays] += (dataNodes.getClose(c+day) -
               dataNodes.getClose(c+day-1)) * weights.getValueAt(c+day);
      }
      return result;
   }


   //
   //  Ratio of a short and a long simple moving average in percent
   //

   public static double[] smaRatio(int numDays1, int numDays2, Scale data)
   {
      int dataLength = data.getSampleCount();
      if (numDays2 < numDays1)
      {
         int temp = numDays1;
         numDays1 = numDays2;
         numDays2 = temp;
      }
      if (dataLength < 1 || dataLength < numDays2) return null;
      double[] ratio = new double[dataLength];
      // eliminateOffset keeps both means at the index of their last sample, so they divide entry
      // by entry. Short 105 over long 100 gives 105.
      double[] shortSma = sma(data, numDays1, true);
      double[] longSma = sma(data, numDays2, true);
      // elimiate therm leading dates -- no value
      for (int c=0; c<numDays2; ++c) ratio[c] = Double.NaN;
      for (int c=numDays2; c<dataLength; ++c)
         ratio[c] = shortSma[c] / longSma[c] * 100.0;
      return ratio;
   }


   //
   //  Adaptive moving average driven by the efficiency ratio
   //

   public static double[] adaptiveMovingAverage(int numDays, int ratioDays,
      Scale data)
   {
      double smoothing = 2.0 / (numDays + 1);
      int dataLength = data.getSampleCount();
      int start = ratioDays + numDays;
      int count = dataLength - ratioDays - numDays;
      double[] ratios = efficiencyRatio(ratioDays, data);
      int ratioLength = ratios.length;
      double[] ama = new double[dataLength];
      // elimiate therm leading dates -- no value
      for (int c=0; c<ratioDays+numDays; ++c) ama[c] = Double.NaN;
      // seed with the second value of a 19 day moving average
      ama[ratioDays+numDays] = sma(data, 19, false)[1];
      // The seed is the second entry of a 19-sample sma, so at least 20 samples are needed.
      for (int c=1; c<count; ++c)
      {
         // The step is scaled by the efficiency ratio at c+start-1 divided by the ratio numDays
         // entries earlier. An unchanged ratio gives the plain step with 2/(numDays+1).
         double ratio = ratios[start-1+c] / ratios[c+ratioDays-1];
         ama[c+start] = ama[c+start-1] + smoothing * ratio *
            (data.getValueAt(c+start) - ama[c-1+start]);
      }
      return ama;
   }


   //
   //  Linear weighted moving average
   //

   public static double[] linearWeighted(Scale data, int numDays)
   {
      int dataLength = data.getSampleCount();
      // Needs numDays samples. A NaN inside a window makes that entry NaN.
      if (dataLength < numDays) return null;
      double[] lwma = new double[dataLength];
      // elimiate therm leading dates -- no value
      for (int c=0; c<numDays; ++c) lwma[c] = Double.NaN;
      // Weights run from 1 for the oldest to numDays for the newest, divided by their sum. numDays
      // 3 over 10, 11, 12 gives (10 + 22 + 36)/6 = 11.33. The loop starts at numDays-1,
      // overwriting the NaN put there.
      for (int currentDay=numDays-1; currentDay<dataLength; ++currentDay)
      {
         int counter = 1;
         lwma[currentDay] = 0;
         double denom = 0;
         for (int j=currentDay-numDays+1; j<=currentDay; ++j)
         {
            denom += counter;
            lwma[currentDay] += data.getValueAt(j) * counter;
            ++counter;
         }
         lwma[currentDay] /= denom;
      }
      // elimiate therm trailing dates -- no value
      for (int currentDay=dataLength-1; Double.isNaN(data.getValueAt(
         currentDay)); ) lwma[currentDay--] = Double.NaN;
      return lwma;
   }


   //
   //  Linear weighted moving average of an array, starting at the first
   //  valid entry
   //

   public static double[] linearWeightedOfArray(double[] data, int numDays)
   {
      if (data == null || numDays <= 0) return null;
      int length = data.length;
      if (length < numDays) return null;
      double[] lwma = new double[length];
      int c = 0;
      // Finds the first non-NaN entry c. The first average lands at c+numDays-1 with NaN before
      // it, so numDays entries must follow from c. An all-NaN array comes back all NaN.
      do
      {
         if (!Double.isNaN(data[c]))
         {
            for (int currentDay=c; currentDay<c+numDays; ++currentDay)
               lwma[currentDay] = Double.NaN;
            for (int currentDay=c+numDays-1; currentDay<length; ++currentDay)
            {
               int counter = 1;
               lwma[currentDay] = 0;
               double denom = 0;
               for (int j=currentDay-numDays+1; j<=currentDay; ++j)
               {
                  denom += counter;
                  lwma[currentDay] += data[j] * counter;
                  ++counter;
               }
               lwma[currentDay] /= denom;
            }
            // elimiate therm trailing dates -- no value
            length--;
            // Stops at or above c, since data[c] is known to be non-NaN.
            while (Double.isNaN(data[length]))
               lwma[length--] = Double.NaN;
            return lwma;
         }
         lwma[c] = Double.NaN;
      } while (++c != length);
      return lwma;
   }


   //
   //  Efficiency ratio: range of the window relative to the summed
   //  absolute changes inside it
   //

   public static double[] efficiencyRatio(int numDays, Scale data)
   {
      int dataLength = data.getSampleCount();
      if (dataLength < numDays) return null;
      double[] ratio = new double[dataLength];
      // elimiate therm leading dates -- no value
      for (int c=0; c<numDays; ++c) ratio[c] = Double.NaN;
      // The window for c covers samples c..c+numDays-2, one short of numDays, and the ratio is
      // stored at c+numDays-1. The first pass overwrites the last leading NaN. With numDays 4 and
      // samples 10, 12, 11: direction 2, volatility 2 + 1 = 3, ratio 0.67 at index 3.
      for (int c=0; c<dataLength-numDays+1; ++c)
      {
         double low = Double.MAX_VALUE;
         // high starts at 0.0, so a window of negative values keeps high at 0.
         double high = 0.0;
         for (int day=c; day<c+numDays-1; ++day)
         {
            double value = data.getValueAt(day);
            if (value <= low) low = value;
            if (value >= high) high = value;
         }
         double direction = high - low;
         // A flat window gets direction 0.1 and a motionless one gets volatility 1.0, so the ratio
         // never divides by zero.
         if (direction == 0.0) direction = 0.1;
         double volatility = 0.0;
         int start = c;
         // Skips the change into sample 0, which has no predecessor. Later windows include the
         // change into their own first sample.
         if (c == 0) start = 1;
         for (int day=start; day<c+numDays-1; ++day)
            volatility += Math.abs(data.getValueAt(day) -
               data.getValueAt(day-1));
         if (volatility == 0.0) volatility = 1.0;
         ratio[c+numDays-1] = Math.abs(direction) / volatility;
      }
      // elimiate therm trailing dates -- no value
      for (int currentDay=dataLength-1; Double.isNaN(data.getValueAt(
         currentDay)); ) ratio[currentDay--] = Double.NaN;
      return ratio;
   }


   //
   //  Shift an array up or down by a fixed amount or by a percentage
   //

   public static double[] shiftedBand(boolean upper, double[] data,
      boolean percent, double amount)
   {
      int length = data.length;
      double[] band = new double[length];
      int op;
      if (upper) op = 1;
      else op = -1;
      // percent moves by a share of each value, otherwise by a fixed amount. 200 with 5 gives 210
      // or 190 as percent and 205 or 195 as amount. NaN entries stay NaN.
      for (int c=0; c<length; ++c)
      {
         if (percent)
            band[c] = data[c] + data[c] * (amount / 100.0) * op;
         else
            band[c] = data[c] + amount * op;
      }
      return band;
   }


   //
   //  Calculate Commodity Channel Index
   //

   public static double[] commodityChannelIndex(StatisticalScale data,
      int numDays, double factor)
   {
      int dataLength = data.getSampleCount();
      // The deviation is an average of distances from an average, so its first value appears at
      // index 2*numDays-2. Starting at 2*numDays covers both warm-ups.
      int start = 2 * numDays;
      if (dataLength < start) return null;
      double[] typicalP = typicalPrice(data);
      double[] average = smaOfArray(typicalP, numDays);
      double[] deviation = smoothedDifference(typicalP, average, numDays);
      double[] cci = new double[dataLength];
      // elimiate therm leading dates -- no value
      for (int c=0; c<start; ++c) cci[c] = Double.NaN;
      // Typical 105, average 100, deviation 2 and factor 0.015 give 5/0.03 = 166.7.
      for (int c=start; c<dataLength; ++c)
         cci[c] = (typicalP[c] - average[c]) / (factor * deviation[c]);
      return cci;
   }


   //
   //  Calculate Average True Range
   //

   public static double[] averageTrueRange(StatisticalScale data, int numDays)
   {
      // Average of trueRangeSeries over numDays, stored at the index of the last bar in each
      // window.
      double[] atr = smaOfArray(trueRangeSeries(data), numDays);
      // elimiate therm trailing dates -- no value
      for (int currentDay=data.getSampleCount()-1; Double.isNaN(
         data.getValueAt(currentDay)); ) atr[currentDay--] = Double.NaN;
      return atr;
   }


   //
   //  True range of a single day
   //

   private static double trueRange(double previousClose, double high,
      double low)
   {
      double[] ranges = new double[3];
      ranges[0] = Math.abs(high - low);
      ranges[1] = Math.abs(high - previousClose);
      ranges[2] = Math.abs(low - previousClose);
      // maxOfArray skips NaN, so a NaN previousClose leaves the larger of the other two, and all
      // NaN gives 0. Previous 10, high 12 and low 11 give 1, 2 and 1, so 2.
      return maxOfArray(ranges);
   }


   //
   //  True range for every day of the series
   //

   public static double[] trueRangeSeries(StatisticalScale data)
   {
      int dataLength = data.getSampleCount();
      double[] tr = new double[dataLength];
      // The first bar has no previous getClose and uses its own getHigh minus getLow.
      // This line needs at least one sample.
      tr[0] = data.getHigh(0) - data.getLow(0);
      for (int c=1; c<dataLength; ++c)
         tr[c] = trueRange(data.getClose(c-1), data.getHigh(c),
            data.getLow(c));
      return tr;
   }


   //
   //  Calculate Bollinger Band (upper or lower)
   //

   public static double[] bollingerBand(Scale data, boolean upper,
      int numDays, double kDeviation)
   {
      int dataLength = data.getSampleCount();
      if (dataLength < numDays) return null;
      double[] band = new double[dataLength];
      // elimiate therm leading dates -- no value
      for (int c=0; c<numDays; ++c) band[c] = Double.NaN;
      // eliminateOffset puts each mean at the index of its window's last sample, matching the day
      // used below.
      double[] average = sma(data, numDays, true);
      for (int currentDay=numDays-1; currentDay<dataLength; ++currentDay)
      {
         double sqrSum = 0.0;
         for (int day=currentDay; day>currentDay-numDays; --day)
            sqrSum += (data.getValueAt(day) - average[currentDay]) *
               (data.getValueAt(day) - average[currentDay]);
         // Divides by numDays, the population deviation. Values 1, 2, 3 give mean 2, squared sum 2
         // and deviation 0.816, so k 2 puts the upper band at 3.63.
         double adjustment = kDeviation * Math.sqrt(sqrSum / numDays);
         if (upper) band[currentDay] = average[currentDay] + adjustment;
         else band[currentDay] = average[currentDay] - adjustment;
      }
      // elimiate therm trailing dates -- no value
      for (int currentDay=dataLength-1; Double.isNaN(data.getValueAt(
         currentDay)); ) band[currentDay--] = Double.NaN;
      return band;
   }


   ///  Parabolic SAR - helper methods.
   //


   //
   //  trendReversalIndex
   //  Returns the index of the first trend reversal, negative if an
   //  up trend reverses, 0 if none is found.
   //
   
   private static int trendReversalIndex(
      StatisticalScale dataNodes)
   {
      // The sign tells which trend reversed. Until a trend is found, both extremes widen. A trend
      // starts on the first bar that moves exactly one extreme, and it is up if getHigh made
      // the new extreme. Equal values never count as a move or a reversal.
      int dataLength = dataNodes.getSampleCount();
      double extremeHigh = dataNodes.getHigh(0);
      double extremeLow = dataNodes.getLow(0);
 
      boolean newHigh = false;
      boolean newLow = false;
      boolean trendFound = false;
      boolean upTrend = false;
     
      for (int currentDate=1;currentDate<dataLength;++currentDate)
      {
         // check for upper reversal in extrem values
         if (dataNodes.getHigh(currentDate) > extremeHigh && !trendFound)
         {
            extremeHigh = dataNodes.getHigh(currentDate);
            newHigh = true;
          }
         // check for lower reversal in extreme values
         if (dataNodes.getLow(currentDate) < extremeLow && !trendFound)
         {
            extremeLow = dataNodes.getLow(currentDate);
            newLow = true;
         }
         // check for downreversal if current trend is up
         if (trendFound && upTrend) 
         {
            // This test runs before the trend flag is set in the same pass, so the earliest
            // reversal is the bar after the trend is found.
            if (dataNodes.getHigh(currentDate)>extremeHigh) 
               extremeHigh = dataNodes.getHigh(currentDate);
            else if (dataNodes.getHigh(currentDate)<
                     extremeHigh) return -1*currentDate;
         }
         // check for upreversal if current trend is down
         else if (trendFound && !upTrend) 
         {
            if (dataNodes.getLow(currentDate)<extremeLow) 
               extremeLow=dataNodes.getLow(currentDate);
            else if (dataNodes.getLow(currentDate) > 
                     extremeLow) return currentDate;
         }
         // a trend is found if only one of the extremes moved
         if (newHigh^newLow)  
         {
            upTrend = newHigh;
            trendFound = true;
          }
         newHigh = false;
         newLow = false;
       }
      return 0;
   }





   //
   //  lowestLow
   //  Identify and return the lowest quantile in the last position and
   //  over the specified number of days. This method is utilized by the
   //  parabolic SAR method.
   //

   private static double lowestLow(StatisticalScale dataNodes,
      int currentDate,int numDays)
   {
      // The window is currentDate-numDays..currentDate, numDays+1 bars, clipped at 0. currentDate
      // 5 and numDays 3 cover 2..5.
      int startDate=0;
      if (currentDate-numDays>0) startDate=currentDate-numDays;
      double localLow = dataNodes.getLow(startDate);
      for (int x=startDate; x<=currentDate; ++x)
         if (dataNodes.getLow(x)<localLow)
            localLow = dataNodes.getLow(x);

      return localLow;
   }

   //  highestHigh
   //  Identify and return the highest percentile in the last position and
   //  over the specified number of days. This method is utilized by the
   //  parabolic SAR method.
   //

   private static double highestHigh(StatisticalScale dataNodes,
      int currentDate,int numDays)
   {
      // Same window as lowestLow, on getHigh.
      int startDate=0;
      if (currentDate-numDays>0) startDate=currentDate-numDays;
      double localHigh = dataNodes.getHigh(startDate);
      for (int x=startDate; x<=currentDate; ++x)
         if (dataNodes.getHigh(x)>localHigh)
            localHigh = dataNodes.getHigh(x);
      return localHigh;
   }


   //  Calculate ParabolicSAR.
   //

   public static double[] parabolicSar(StatisticalScale dataNodes, double
      acceleration, double maximum_acceleration)
   {
      // An empty scale returns an empty array. Entries before the bar just ahead of the first
      // reversal found by trendReversalIndex are NaN.
      double[] sarArray;
      int length;
      double breakOverPoint;
      double previousExtreme;
      double emptyArray = 0;
    
      // Make sure there is data to process. 
      if ((length = dataNodes.getSampleCount()) == 0) 
         return sarArray = new double[length];
    
      // Make sure acceleration is within its limits.       
      if (acceleration > maximum_acceleration)
         acceleration = maximum_acceleration;
    
      // Find the initial BOP and previous extreme values. 
      int currentTrendReversal = trendReversalIndex(dataNodes);
      boolean increasing=false;
      if (currentTrendReversal<0) 
      {
         increasing = true;
         currentTrendReversal = -1*currentTrendReversal;
      } 
      double newAcceleration = acceleration;
      sarArray = new double[length];
      sarArray[0] = dataNodes.getHigh(0);
      int validCounter=0;
      for (int c=0; c<currentTrendReversal; ++c) sarArray[c]=Double.NaN;
      if (currentTrendReversal!=0) --currentTrendReversal; 
      if (increasing) 
      {
         breakOverPoint = highestHigh(dataNodes, currentTrendReversal,
             currentTrendReversal);
         previousExtreme = dataNodes.getLow(currentTrendReversal-1);
         sarArray[currentTrendReversal] = breakOverPoint+newAcceleration * (
            previousExtreme-breakOverPoint);     
      } 
      else 
      {
         breakOverPoint = lowestLow(dataNodes,currentTrendReversal,
            currentTrendReversal);
         previousExtreme = dataNodes.getHigh(
            Math.max(currentTrendReversal-1, 0));
         sarArray[currentTrendReversal] = breakOverPoint+newAcceleration * (
            previousExtreme-breakOverPoint);     
      } 
      // calculate trending points for the rest of the current trend  
      ++currentTrendReversal;
      // Each step moves the SAR toward the extreme by the current factor. SAR 10, extreme 12 and
      // factor 0.02 give 10.04.
      for (int currentDate=currentTrendReversal; currentDate<length; 
         ++currentDate)
      {
         validCounter = validCounter+1;
         if (validCounter==0);
         else if (increasing) 
         {
            // New Extreme Found !
            if (previousExtreme>dataNodes.getLow(currentDate)) 
            {
               // While increasing is true, the extreme follows new lows of getLow, and the
               // flip below fires when the SAR drops under getHigh.
               previousExtreme=dataNodes.getLow(currentDate);
               // The factor grows by acceleration only while the sum stays strictly below
               // maximum_acceleration, so stepping never takes it past the cap.
               if( newAcceleration+acceleration < maximum_acceleration)
                  newAcceleration+=acceleration;
            }
            // calculate new SAR-Value for the next date
            sarArray[currentDate] = sarArray[currentDate-1]+newAcceleration *
               (previousExtreme-sarArray[currentDate-1]);
            // check for Trendbreak
            if (sarArray[currentDate]<dataNodes.getHigh(
               currentDate)) 
            {
               // On a flip the factor resets, the SAR restarts from the old extreme moved toward
               // the bar by the base factor, and the bar becomes the new extreme.
               increasing=false;
               newAcceleration=acceleration;
               sarArray[currentDate]=previousExtreme+newAcceleration*
                  (dataNodes.getHigh(
                  currentDate)-previousExtreme);
               previousExtreme = dataNodes.getHigh(currentDate);
            }
         }   
         else 
         {
            // New Extreme Found !
            if (previousExtreme<dataNodes.getHigh(
               currentDate)) 
            {
               previousExtreme = dataNodes.getHigh(currentDate);
               if( newAcceleration+acceleration < maximum_acceleration)
                  newAcceleration+=acceleration;
            }
            // calculate new SAR-Value for the next date
            sarArray[currentDate] = sarArray[currentDate-1]+newAcceleration *
               (previousExtreme-sarArray[currentDate-1]);
            // check for Trendbreak
            if (sarArray[currentDate]>dataNodes.getLow(currentDate)) 
            {
               // Mirror flip. Here the extreme followed getHigh, and the break is the SAR
               // rising above getLow.
               increasing=true;
               newAcceleration=acceleration;
               sarArray[currentDate]=previousExtreme+newAcceleration*
                  (dataNodes.getLow(
                  currentDate)-previousExtreme);
               previousExtreme = dataNodes.getLow(currentDate);
            }
         }
      }
      for (int currentDate=length-1; Double.isNaN(dataNodes.getValueAt(
         currentDate)); )sarArray[currentDate--] = Double.NaN;
      return(sarArray);
   }




      //
      //  Calculate Positive or Negative Volume Index.  
      //

   public static double[] volumeIndex(StatisticalScale dataNodes, 
                                      boolean positive)
   {
      int dataLength = dataNodes.getSampleCount();
      // Starts at 1000. On bars picked by getVolume the index scales by the percentage change of
      // getValueAt: 1000 with a value moving from 50 to 51 gives 1020. Only the chosen side's
      // array is allocated, and index 0 needs at least one sample.
      double defaultIndex = 1000;
      double[] pVIArray = null;  // Positive Volume Index
      double[] nVIArray = null;  // Negative Volume Index
       // create & initialize Arrays where Data about Values is stored
      if (positive)
      {
           // estimate the size of array for storing data and further studies
           // initialise new Vector with the approprate size and the data of
           // partial stock history
         pVIArray = new double[dataLength];
         pVIArray[0] = defaultIndex;
      }
      else 
      {  // Low Series
         // estimate the size of array for storing data and further studies
         // initialise new Vector with the approprate size and the data of 
         // partial stock history
         nVIArray = new double[dataLength];
         nVIArray[0] = defaultIndex;
      }

      // calculation remaining Volume Index values recursively:
      // Accumulate the 'Delta' to this point
      for (int currentDate = 1; currentDate < dataLength; ++currentDate)
      {
         if (positive)   // positive
         {
            // The positive index moves only when getVolume rises; otherwise it carries.
            if (dataNodes.getVolume(currentDate) > 
                dataNodes.getVolume(currentDate-1))
                pVIArray[currentDate] = pVIArray[currentDate-1] + 
                       (dataNodes.getValueAt(currentDate) - 
                       dataNodes.getValueAt(currentDate-1)) / 
                       dataNodes.getValueAt(currentDate - 1) * 
                       pVIArray[currentDate-1]; 
            else pVIArray[currentDate] = pVIArray[currentDate-1];
          }
         else
         {  // negative 
             // The negative index moves only when getVolume falls.
             if (dataNodes.getVolume(currentDate) < 
                dataNodes.getVolume(currentDate-1))
                nVIArray[currentDate] = nVIArray[currentDate-1]+ 
                     (dataNodes.getValueAt(currentDate) - 
                       dataNodes.getValueAt(currentDate-1)) / 
                       dataNodes.getValueAt(currentDate - 1) * 
                       nVIArray[currentDate-1]; 
             else nVIArray[currentDate] = nVIArray[currentDate-1];
         }
      };
      // elimiate therm trailing dates -- no values
      for (int currentDay=dataLength-1; 
           Double.isNaN(dataNodes.getValueAt(currentDay)); ) 
      {
          if (positive) pVIArray[currentDay--] = Double.NaN;
          else nVIArray[currentDay--] = Double.NaN;
      }
      // return data series for indicator
      if (positive) return(pVIArray);
      else return(nVIArray);
   }


   //
   //  trStrength
   //  Calculates several types of trend strengths:
   //  Directional Movement, Average Directional Movement, and both upward and
   //  downward directional indices.  This method is a helper utility and aids
   //  in the Trend Strength Study.
   //

   public static double[] trendStrength(StatisticalScale data, 
      int numDays, int typeOfValue)
   {
      int arrayLength = data.getSampleCount();
    
      // If requested number of days exceeds array length, return
      // null. 
    
      if (arrayLength < numDays) 
          return null; 
    
      // Determine the positive and negative differences between data 
      // based on a percentage of the difference between two days. 
      double[] upDiff = new double[arrayLength];
      double[] dnDiff = new double[arrayLength];
      // Rises of getHigh and falls of getLow are kept apart, with negatives clamped to
      // 0 and values scaled by 100. Index 0 stays 0.
      for (int c=1; c< arrayLength; ++c) 
      {
          double diff = data.getHigh(c)-
                data.getHigh(c-1);
          if (diff>0) upDiff[c] = diff;
          else upDiff[c] = 0;
          upDiff[c]*=100;
      }
      for (int c=1; c< arrayLength; ++c) 
      {
          double diff = data.getLow(c-1)- 
             data.getLow(c);
          if (diff>0) dnDiff[c] = diff;
          else dnDiff[c] = 0;
          dnDiff[c]*=100;
      }
      // End percentage of difference algorithm. 
    
      // Determine True Range of selected period. 
      double[] trueRange = trueRangeSeries(data);
    
      // Determine positive and negative directional movements.  
      double[] pos = smaOfArray(upDiff,numDays);
      double[] neg = smaOfArray(dnDiff,numDays);
      double[] tr = smaOfArray(trueRange,numDays);
    
      // Determine positive and negative Directional Indexes 
      double[] pdi = new double[arrayLength];
      double[] ndi = new double[arrayLength];
      for (int c=0; c<arrayLength; ++c)
      {
           double value = tr[c];
           // A zero true range becomes a tiny value so the ratio stays finite; zero movement still
           // gives 0.
           if (value==0.0) value=1e-18;
           pdi[c] = pos[c]/value;
      }
      for (int c=0; c<arrayLength; ++c)
      {
           double value = tr[c];
           if (value==0.0) value=1e-18;
           ndi[c] = neg[c]/value;
      }
      // Determine the Directional Movement value for a given range;
      double dx[] = new double[arrayLength];
      for (int a=0; a < arrayLength; ++a) 
      {
           double numerator = (double) Math.abs(pdi[a] - ndi[a]); 
           double denominator = (double) Math.abs(pdi[a]+ndi[a]);
           // pdi 30 and ndi 10 give 20/40*100 = 50. Both 0 give NaN.
           dx[a] = numerator / denominator * 100; 
      }
      // Determine the Average Directional Movement for a given range;
      double[] adx = smaOfArray(dx,numDays);
      double[] adxr = new double[arrayLength];
      // smaOfArray yields null when too few entries follow its first value, and the whole call
      // then returns null.
      if (adx == null || adxr == null) return null;
      // elimiate therm leading dates -- no value
      for (int a=0; a<numDays; a++)
         adxr[a] = Double.NaN;
      // Averages adx with its value numDays earlier.
      for (int a=numDays; a < arrayLength; a++) 
           adxr[a] = (adx[a] + adx[a-numDays]) / 2; 
      // elimiate therm trailing dates -- no value
      for (int currentDay=arrayLength-1; Double.isNaN(data.getValueAt(
         currentDay)); ) 
      {
          dx[currentDay] =  Double.NaN;
          adx[currentDay] =  Double.NaN;
          adxr[currentDay] =  Double.NaN;
          pdi[currentDay] =  Double.NaN;
          ndi[currentDay--] =  Double.NaN;
      }
      // typeOfValue is a single code, not a combination: 1 dx, 2 adx, 4 adxr, 8 pdi, 16 ndi.
      // Anything else returns dx.
      switch (typeOfValue) 
      { 
         case 1 : return dx;
         case 2 : return adx;
         case 4 : return adxr;
         case 8 : return pdi;
         case 16 : return ndi;                  
         default: return dx;
       }
   }


   //
   //  Calculate sum of the offsets (volume) for a time period
   //
   
   public static double sumWilliamsR(StatisticalScale data, int
      numDays, int currentDay)
   {
      // Sums getVolume over the numDays bars ending at currentDay inclusive. currentDay must be
      // at least numDays-1.
      double sum = 0.0;
      for (int day=currentDay; day>(currentDay-numDays); --day)
         sum+= data.getVolume(day);
      return sum;
   }


   //
   //  Calculate rolling sum of an arbitary series
   //
   //

   public static double windowSumOfSeries(Scale data, int numDays, int currentDay)
   {
      // Same window as sumWilliamsR, on getValueAt.
      double sum = 0.0;
      for (int day=currentDay; day>(currentDay-numDays); --day)
         sum+= data.getValueAt(day);
      return sum;
   }


   //
   //  Calculate rolling sum of an arbitary array
   //
   //

   public static double windowSumOfArray(double[] data, int numDays, int currentDay)
   {
      double sum = 0.0;
      for (int day=currentDay; day>(currentDay-numDays); --day)
         sum+= data[day];
      return sum;
   }



//
//  Calculate Chaikin Money Flow
//
//
   
   public static double[] chaikinMoneyFlow(StatisticalScale dataNodes, 
      int numDays)
   {
      int arrayLength = dataNodes.getSampleCount();
    
      // If requested number of days exceeds array length, return
      // null. 
    
      if (arrayLength < numDays) 
          return null; 
    
      double[] singlePeriodMfm = new double[arrayLength];

      for (int c=0; c< arrayLength; ++c) 
      {
          double bound = dataNodes.getHigh(c)-
             dataNodes.getLow(c);
          // A zero range contributes 0 instead of dividing by zero. A range from 8 to 12 with
          // getClose 11 gives (3 - 1)/4 = 0.5 of the bar's getVolume.
          if (bound == 0) singlePeriodMfm[c] = 0; 
          else singlePeriodMfm[c] = ( ( (dataNodes.getClose(c) - 
             dataNodes.getLow(c)) - (dataNodes.getHigh(
             c) - dataNodes.getClose(c))) 
             / bound ) * dataNodes.getVolume(c); 
      }

      // Determine the CMF value for a given range;
      double[] cmf = new double[arrayLength];
      for (int c=0; c < numDays; c++) cmf[c]=Double.NaN;
      // Both sums cover bars a-numDays+1..a. A zero offset total gives NaN or an infinity.
      for (int a=numDays; a < arrayLength; a++)
      {
           double moneyFlowVolume=windowSumOfArray( 
              singlePeriodMfm, numDays, a ); 
           double sumTotalVolume=sumWilliamsR( dataNodes, numDays, 
              a);
           cmf[a]=(double)( moneyFlowVolume / sumTotalVolume); 
      } 
      // elimiate therm trailing dates -- no value
      for (int currentDay=arrayLength-1; Double.isNaN(dataNodes.getValueAt(
         currentDay)); ) cmf[currentDay--] = Double.NaN;
      return cmf; 
   }


//
//  Accumulation/Distribution.  
//
//

   public static double[] accumulationDistribution(StatisticalScale dataNodes)
   {
      int arrayLength = dataNodes.getSampleCount();
    
      double[] singlePeriodMfm = new double[arrayLength];
      double bound = dataNodes.getHigh(0)-
         dataNodes.getLow(0);
      // A zero range divides by 1. Each bar adds its multiplier times getVolume to the running
      // total: with the chaikinMoneyFlow numbers and offset 1000 the line rises by 500. At least
      // one sample is needed.
      if (bound==0)bound = 1;        
      singlePeriodMfm[0] = ((dataNodes.getClose(0) - 
         dataNodes.getLow(0)) - (dataNodes.getHigh(0) - 
         dataNodes.getClose(0))) / bound * dataNodes.getVolume(0);
      for (int c=1; c< arrayLength; ++c) 
      {
          double value = dataNodes.getHigh(c)-
             dataNodes.getLow(c);
          if (value==0) value = 1;
          singlePeriodMfm[c] = singlePeriodMfm[c-1] + 
             ( ( (dataNodes.getClose(c) - dataNodes.getLow(c)) - 
             (dataNodes.getHigh(c) - dataNodes.getClose(c))) / 
             value ) * dataNodes.getVolume(c);
         
      }
      // elimiate therm trailing dates -- no value
      for (int currentDay=arrayLength-1; Double.isNaN(dataNodes.getValueAt(
         currentDay)); ) singlePeriodMfm[currentDay--] = Double.NaN;
      return singlePeriodMfm;
   }




    
   //
   //  StochasticRSI
   //
   //

   public static double[] stochasticRsi(Scale data, int numDays) 
   {
      int dataLength = data.getSampleCount();
      // rsi returns null when the sample count equals numDays; the loop then does not run.
      if (numDays>dataLength) return null;
      double[] RSI = rsi(data, numDays);
      //
    
      // Retrieve RSIs from R.S.I. method. 
      double[] srsi = new double[dataLength];
      // elimiate therm leading dates -- no value
      for (int currentDay=0; currentDay<numDays; ++currentDay)
         srsi[currentDay] = Double.NaN;
      // calculate 
      for (int currentDate=numDays; currentDate<dataLength; ++currentDate)
      {
         // Early windows reach into the NaN head of RSI. NaN entries fail the comparisons and are
         // skipped.
         double lowestRsi = minInWindow(RSI, numDays,currentDate);
         double highestRsi = maxInWindow(RSI, numDays,currentDate);
         // The result runs from 0 to 1, not 0 to 100: RSI 60 between 40 and 80 gives 0.5. A flat
         // window gives NaN.
         srsi[currentDate] = (RSI[currentDate] - lowestRsi) / (
            highestRsi - lowestRsi);
      }
      return srsi;
   }


   //
   //  Difference of two EMAs of the accumulation/distribution line
   //


   public static double[] macdLine(StatisticalScale data,
      int numDays1, int numDays2)
   {
      int dataLength = data.getSampleCount();
      // The periods are not swapped, and the NaN head follows numDays2 as given.
      if (dataLength < numDays1 || dataLength<numDays2) return null;

      // mingle data for indicator
      double[] accumulated = accumulationDistribution(data);
      double[] macdArray = new double[dataLength];
      // Determine the exponential moving average for daily values recursively
      double smoothing1 = 2.0 / (numDays1 + 1);
      double smoothing2 = 2.0 / (numDays2 + 1);
      // Both EMAs keep the index of the accumulation line, so they subtract entry by entry.
      double[] emas = emaOfArray(accumulated, smoothing1, numDays1);
      double[] slowemas = emaOfArray(accumulated, smoothing2, numDays2);
      // elimiate therm leading dates -- no value
      for (int currentDay=0; currentDay<numDays2; ++currentDay)
         macdArray[currentDay] = Double.NaN;
      // Calculate the observed slope with calculations

      for (int currentDay=numDays2; currentDay<dataLength; 
         ++currentDay)
         macdArray[currentDay] = emas[currentDay]-slowemas[currentDay];
      // return data series for indicator
      return(macdArray);
   }


   //
   //  aroonUp    
   //
   //  Calculate the aroon up value
   //

   public static double[] aroonUp(StatisticalScale data, int numDays)
   { 
      int length = data.getSampleCount();
    
      // If requested number of days exceeds array length, return
      // null. 
    
      if (numDays > length) return null; 
    
      double[] arArray = new double[length];
      for (int currentDate=0; currentDate<numDays; ++currentDate)
         arArray[currentDate] = Double.NaN;
      // Integer arithmetic. numDays 14 with the highest bar 3 back gives 1100/14 = 78, not 78.57.
      for (int currentDate=numDays; currentDate<length; ++currentDate)
          arArray[currentDate] = (numDays - indexOfHighest(data, 
             numDays, currentDate)) * 100 / numDays; 
      // elimiate therm trailing dates -- no value
      for (int currentDay=length-1; 
           Double.isNaN(data.getClose(currentDay)); ) 
          arArray[currentDay--] = Double.NaN;
  
      return arArray; 
   }


   //
   //  aroonDown    
   //
   //  Calculate the aroon down value
   //

   public static double[] aroonDown(StatisticalScale data, int numDays)
   { 
      int length = data.getSampleCount();
    
      // If requested number of days exceeds array length, return
      // null. 
    
      if (numDays > length) return null; 
    
      double[] adArray = new double[length];
      for (int currentDate=0; currentDate<numDays; ++currentDate)
         adArray[currentDate] = Double.NaN;
    
      // Determine AroonDown for the past numDays. 
    
      for (int currentDate=numDays; currentDate<length; 
         ++currentDate) 
          adArray[currentDate] = (numDays - indexOfLowest(data, 
             numDays, currentDate)) * 100 / numDays; 
      // elimiate therm trailing dates -- no value
      for (int currentDay=length-1; 
           Double.isNaN(data.getClose(currentDay)); ) 
          adArray[currentDay--] = Double.NaN;
    
      return adArray; 
   }


   //
   //  oscillator
   //
   //  Calculate the oscillator value
   //

   public static double[] aroonOscillator(StatisticalScale data, int
      numDays)
   { 
      int length = data.getSampleCount();
    
      // If requested number of days exceeds array length, return
      // null. 
    
      if (numDays > length) return null; 
    
      double[] oscArray = new double[length];
      for (int currentDate=0; currentDate<numDays; ++currentDate)
         oscArray[currentDate] = Double.NaN;
      // Each side is truncated before subtracting, so the result stays between -100 and 100.
      for (int currentDate=numDays; currentDate<length; 
         ++currentDate) 
         oscArray[currentDate] = 
            ((numDays - indexOfHighest(data, numDays, currentDate)) * 100
                / numDays) - ((numDays - indexOfLowest(data, 
                numDays, currentDate)) * 100 / numDays); 
      // elimiate therm trailing dates -- no value
      for (int currentDay=length-1; 
           Double.isNaN(data.getClose(currentDay)); ) 
          oscArray[currentDay--] = Double.NaN;
      return oscArray;
   }

   //
   //  absoluteDifference
   //
   //  Determine the absolute difference between an array of data and a
   //  specific Data array. This method is a helper utility and aids in the Moving
   //  Absolute Deviation method.
   //
   

   private static double[] absoluteDifference(double[] compareTo, 
                                              double[] data)
   {
      int lengthData = data.length;
      // Aligns the ends, so a longer compareTo is read from its tail. smoothedDifference passes
      // arrays of equal length, so there the offset is 0.
      int offset=compareTo.length-lengthData;
      double[] absDif = new double[lengthData];
      for (int c = 0; c<lengthData; ++c)
          absDif[c] = (double) Math.abs(compareTo[c+offset] - 
             data[c]); 
      return absDif;
   }
   
   
   //
   //  smoothedDifference
   //
   //  Moving average deviation.
   //
   //

   private static double[] smoothedDifference(double[] data, 
                                              double[] avg, 
                                              int numDays)
   {
      double[] absDiff = absoluteDifference(data, avg);
      return smaOfArray(absDiff,numDays);
   }

   //
   //  Calculate Typical Price
   //
   //

   private static double[] typicalPrice(StatisticalScale data)
   {
      int datalength = data.getSampleCount();
      double[] typicalP = new double[datalength];
      for (int c=0; c<datalength; ++c)
      {
          // (12 + 9 + 10.5)/3 = 10.5.
          typicalP[c] = (data.getHigh(c) + 
                               data.getLow(c) + 
                               data.getClose(c)) / 3.0;
      }
      return typicalP;
   }


   //
   //  indexOfHighest
   //
   //

   public static int indexOfHighest(StatisticalScale data, 
                                    int numDays, 
                                    int currentDate)
   {
      // Scans numDays+1 bars from currentDate back to currentDate-numDays and returns how many
      // bars back the highest one lies. The strict comparison keeps the most recent of equal
      // values. Starting at 0.0 means a window with no positive getHigh returns 0.
      // currentDate must be at least numDays.
      double extreme = 0.0;
      int index = 0;
      for (int currentDay=currentDate; currentDay>=
              (currentDate-numDays); --currentDay) 
      {
          if (data.getHigh(currentDay) > extreme) 
          {
              extreme = data.getHigh(currentDay);
              index = currentDate-currentDay;               
          }
      }
      return index;
   }


   //
   //  indexOfLowest
   //
   //

   public static int indexOfLowest(StatisticalScale data, 
                                   int numDays, 
                                   int currentDate)
   {
      // Same scan on getLow. Values at or above 99999999 are never chosen, which leaves 0.
      double extreme = 99999999;
      int index = 0;
      for (int currentDay=currentDate; 
              currentDay>=(currentDate-numDays); --currentDay) 
      {
          if (data.getLow(currentDay) < extreme) 
          {
              extreme = data.getLow(currentDay);
              index = currentDate-currentDay;                
          }
      }
      return index;
   }


   //
   //  maxInWindow
   //  Highest value of the numDays entries ending at currentDay
   //

   public static double maxInWindow(double[] values, int numDays,
      int currentDay)
   {
      // Starts at 0.0, so negative and NaN entries never win; a window without a positive value
      // returns 0.
      double max = 0.0;
      for (int c=currentDay-numDays+1; c<=currentDay; ++c)
         if (values[c] > max) max = values[c];
      return max;
   }


   //
   //  minInWindow
   //  Lowest value of the numDays entries ending at currentDay
   //

   public static double minInWindow(double[] values, int numDays,
      int currentDay)
   {
      // Starts at 999999, so larger values and NaN never win; such a window returns 999999.
      double min = 999999.0;
      for (int c=currentDay-numDays+1; c<=currentDay; ++c)
         if (values[c] < min) min = values[c];
      return min;
   }


   //
   //  highestHighAt
   //  Highest percentile from startDay+1 to startDay+numDays
   //

   public static double highestHighAt(int startDay, int numDays,
      StatisticalScale dataNodes)
   {
      // Passing currentDay-numDays as startDay gives a window ending at currentDay, and startDay
      // may then be -1.
      double localHigh = dataNodes.getHigh(startDay+1);
      for (int x=2; x<=numDays; ++x)
         if (dataNodes.getHigh(startDay+x) > localHigh)
            localHigh = dataNodes.getHigh(startDay+x);
      return localHigh;
   }


   //
   //  lowestLowAt
   //  Lowest quantile from startDay+1 to startDay+numDays
   //

   public static double lowestLowAt(int startDay, int numDays,
      StatisticalScale dataNodes)
   {
      double localLow = dataNodes.getLow(startDay+1);
      for (int x=1; x<=numDays; ++x)
         if (dataNodes.getLow(startDay+x) < localLow)
            localLow = dataNodes.getLow(startDay+x);
      return localLow;
   }


   //
   //  maxOfArray
   //
   //  Identifies the greatest value (at least 0) in the given array.
   //

   public static double maxOfArray(double[] values)
   {
      double max = 0.0;
      for (int c = 0; c < values.length; ++c) 
      {
          double temp = values[c];
          if (temp > max) max = temp;
      }
      return max;
   }



  //
   //  minOfArray
   //
   //  Identifies the least value in the given array and returns it to the
   //  calling method.
   //


   // Get Minimum of values

   public static double minOfArray(double[] values)
   {
      // An empty array, or one with every value at or above 999999999, returns 999999999.
      double min = 999999999;
      double old = 99999999;
      for (int c = 0; c < values.length; ++c) 
      {
          double temp = values[c];
          if (temp < min) min = temp;
      }
      return min;
   }




   //
   // sma building block for array calculations
   //

   public static double[] smaOfArray(double[] origSma, int numDays)
   {
      if (origSma==null) return null;
      // return data series for indicator
      // number of data entries
      int length =origSma.length;
      // Returns null for fewer than numDays entries, or when numDays or fewer entries follow the
      // leading NaNs. An all-NaN input comes back all NaN.
      if (length <numDays) return null;
      double[] sma = new double[length];
      // Get Data field that represents firtst data > NaN
      int c = 0;
      while (c != length && Double.isNaN(origSma[c]))
      {
         sma[c] = Double.NaN;
         c++;
      }
      if (c==length) return sma;
      // The first mean lands at c+numDays-1, the last index of its window.
      for (int currentDay=0;currentDay<c+numDays-1 && currentDay<length;
         ++currentDay) sma[currentDay] = Double.NaN;
      // only calculate if the number of days fits into the data array
      if (numDays>0 && origSma.length>numDays)
      {
         // Calculate initial moving average value after periodcount
         // entries.
         double smaSum = 0.0;
         // calulate sum over {numDays} elements
         if (c+numDays>=length) return null;
         for (int elements = c; elements < c+numDays; ++elements)
            smaSum+= origSma[elements];
         sma[c+numDays-1] =smaSum/numDays;
         for (int currentDay=c+numDays;
                 currentDay<length; ++currentDay) 
         {
             // Each window is summed afresh, so a NaN affects only the windows that contain it.
             // numDays 3 gives sma[2] = mean of 0..2 and sma[3] = mean of 1..3.
             smaSum = 0;
             for (int iterator=currentDay; iterator >
                currentDay-numDays; --iterator) 
                 smaSum += origSma[iterator];
             sma[currentDay] = smaSum / numDays;
         }
      }
      // The backward walk ends because a non-NaN entry is known to exist at the first value found
      // above.
      c = origSma.length-1;
      // elimiate therm trailing dates -- no value
      while (Double.isNaN(origSma[c]) && c>=0)
          sma[c--] = Double.NaN;
      return sma;
   }


   //
   //  lastEma
   //
   //  recursively calulate remaining exponential moving average values
   //  Can only be calulated if last current label has value
   //

   public static double[] lastEma(Scale data, double[] mavgvector, double
                                  smoothing)
   {
      // Updates only the newest entry, starting from the entry before it, which must already hold
      // a value. New slots of a grown array are 0.0, so if several samples were added since the
      // last call the step starts from 0.0. Callers must keep the returned array.
      int smavgdays = mavgvector.length;
      int data_length = data.getSampleCount();
      double[] emaVector = mavgvector;
      if (smavgdays<data_length)
      {
         emaVector = new double[data_length];
         System.arraycopy(mavgvector, 0, emaVector, 0, smavgdays);
      }
      int k = data_length-1;
      double peek = data.getLastValue();
      // A NaN from getLastValue() moves the update one index back.
      if (Double.isNaN(peek)) --k;
      if (data_length>1)
      {
         double oldEma  = emaVector[k-1];
         double newdata = data.getValueAt(k);
         emaVector[k] = oldEma + smoothing * (newdata - oldEma);
      }      
      return emaVector;
    }
   
   
   //
   //  lastEmaArray
   //
   //  recursively calulate remaining exponential moving average values
   //  from a provided array.
   //

   public static double[] lastEmaArray(double[] data, double[] emaVector, 
           double smoothing)
   {
      int mavgdays = emaVector.length;
      int data_length = data.length;
      if (mavgdays<data_length)
      {
         double[] saveMAVG = emaVector;
         emaVector = new double[data_length];
         System.arraycopy(saveMAVG, 0, emaVector, 0, mavgdays);
      }      
      int k = data_length-1;
      // The NaN test reads data at the last index of the old emaVector length.
      double peek = data[mavgdays-1];
      if (Double.isNaN(peek)) --k;
      if (data_length>1) 
      {
          double oldEma  = emaVector[k-1];
          double newdata = data[k];
          emaVector[k] = oldEma + smoothing * (newdata - oldEma);
      }      
      return emaVector;
   }


   //
   //  lastLinearWeighted
   //
   //  Calulate a single last linear weighted average value
   //

   public static double[] lastLinearWeighted(Scale data, 
           double[] lastLinearVector, int numDays)
   {
      int linearDays = lastLinearVector.length;
      int data_length = data.getSampleCount();
      double[] linearVector = lastLinearVector;
      if (linearDays<data_length)
      {
         linearVector = new double[data_length];
         System.arraycopy(lastLinearVector, 0, linearVector, 0, 
            linearDays);
      }      
      // Nothing is computed unless there are more than numDays samples, though the array may still
      // have grown.
      if (data_length>numDays)
      {
         int k = data_length;
         double peek = data.getLastValue();
         if (Double.isNaN(peek)) --k;
         int counter = 1;
         linearVector[k-1] = 0;
         // Calculate new linearWeightedVector
         double denom = 0;
         // Window k-numDays..k-1 with weights 1..numDays, stored at k-1, matching the last entry
         // of linearWeighted.
         for (int j = k-numDays; j < k; ++ j) 
         {
             denom += counter;
             linearVector[k-1] += data.getValueAt(j) * counter;
             ++counter;
         }
         linearVector[k-1] /= denom;
      }      
      return linearVector;
   }
   
   
   //
   //  lastSmaArrayPadded
   //
   //  Calulate a single last linear weighted average value
   //

   public static double[] lastSmaArrayPadded(double[] data, 
           double[] lastLinearVector, int numDays)
   {
      int linearDays = lastLinearVector.length;
      int data_length = data.length;
      double[] linearVector = lastLinearVector;
      if (linearDays<data_length)
      {
         linearVector = new double[data_length];
         System.arraycopy(lastLinearVector, 0, linearVector, 0, 
            linearDays);
      }      
      // Same weighting as lastLinearWeighted on a plain array. The NaN test reads data at the last
      // index of the old vector length.
      if (data_length>numDays)
      {
         int k = data_length;
         double peek = data[linearDays-1];
         if (Double.isNaN(peek)) --k;
         int counter = 1;
         linearVector[k-1] = 0;
         // Calculate new linearWeightedVector
         double denom = 0;
         for (int j = k-numDays; j < k; ++ j) 
         {
             denom += counter;
             linearVector[k-1] += data[j] * counter;
             ++counter;
         }
         linearVector[k-1] /= denom;
      }      
      return linearVector;
   }



   //
   //  lastBandValue
   //  direction: 1 = upper band, 2 = middle band, 3 = lower band
   //
   
   public static double[] lastBandValue(Scale data, 
                                        double[] bandVector, int direction, 
                                        int numDays,
                                        double kDeviation)
   {
      int bandDays = bandVector.length;
      int data_length = data.getSampleCount();
      double[] bandVctr = bandVector;
      if (bandDays<data_length)
      {
         bandVctr = new double[data_length];
         System.arraycopy(bandVector, 0, bandVctr, 0, 
            bandDays);
      }      
      // k is one past the last sample used, and numDays must not exceed it.
      int k = data_length;
      double peek = data.getLastValue();
      if (Double.isNaN(peek)) --k;
      double sum = 0;
      for (int cnt=k-numDays;cnt<k;++cnt)
         sum+= data.getValueAt(cnt);
      double localAverage = sum / numDays;
      // direction 2 stores the plain average. 1 and 3 add or subtract kDeviation population
      // deviations, and any other value leaves the entry unchanged.
      if (direction==2) 
      {
         bandVctr[k-1]=localAverage;
         return bandVctr;
      }
      // Adjust std dev
      double adjustment = 0.0;
      double sqrSum = 0.0;
      for (int cnt=k-numDays;cnt<k;++cnt) 
         sqrSum+=(data.getValueAt(cnt)-localAverage)*(
            data.getValueAt(cnt)-localAverage);
      double divi = sqrSum/numDays;
      adjustment = kDeviation * Math.sqrt(divi);
      if (direction==1)
         bandVctr[k-1] = localAverage+adjustment;
      else if (direction==3)
         bandVctr[k-1] = localAverage-adjustment;
      return bandVctr;
   }




   //
   //  lastPercentBand
   //  direction: 1 = upper band, 3 = lower band, else middle band
   //

   public static double[] lastPercentBand(Scale data, double[] bandVector, 
           boolean wilder, int direction, double percent, int numDays)
   {
      int bandDays = bandVector.length;
      int data_length = data.getSampleCount();
      double[] bandVctr = bandVector;
      if (bandDays<data_length)
      {
         bandVctr = new double[data_length];
         System.arraycopy(bandVector, 0, bandVctr, 0, bandDays);
      }      
      int k = data_length;
      double peek = data.getLastValue();
      if (Double.isNaN(peek)) --k;
      double sum = 0;
      for (int cnt=k-numDays;cnt<k;++cnt) sum+= data.getValueAt(cnt);
      double localAverage = sum / numDays;
      double adjustment = 0.0;
      int op;
      if (direction==1) op=1;
      else
      {
         if (direction!=3)
         {
            bandVctr[k-1]=localAverage;
            return bandVctr;
         }
         op=-1;
      }
      // wilder moves by percent of the average, otherwise by percent as an absolute amount.
      // Average 200 and 5 give 210 or 205 upward.
      if (wilder)
         bandVctr[k-1] = localAverage+op*(localAverage*(percent/100));
      else
         bandVctr[k-1] = localAverage+op*percent;
      return bandVctr;
   }



   //
   //  last value of the accumulation/distribution line
   //

   public static double[] lastAverageTrueRange(StatisticalScale data, 
           double[] bandVector)
   {
      int bandDays = bandVector.length;
      int data_length = data.getSampleCount();
      double[] bandVctr = bandVector;
      if (bandDays<data_length)
      {
         bandVctr = new double[data_length];
         System.arraycopy(bandVector, 0, bandVctr, 0, bandDays);
      }      
      int k = data_length;
      double peek = data.getLastValue();
      if (Double.isNaN(peek)) --k;
      double trueRange = data.getHigh(k-1)-
         data.getLow(k-1);
      if (trueRange==0) trueRange = 1;
      // Adds one accumulation step to the entry before, so at least two samples are needed. A zero
      // range divides by 1.
      bandVctr[k-1] = bandVctr[k-2] + 
         ( ( (data.getClose(k-1) - data.getLow(k-1)) - 
        (data.getHigh(k-1) - data.getClose(k-1))) / 
         trueRange ) * data.getVolume(k-1);
      return bandVctr;
   }
   

     //
     //  lastMomentum -- last value of the Aroon oscillator
     //


   public static double[] lastMomentum(StatisticalScale dataNodes,
      int numDays, double[] returnValues)
   {
      int lengthValues = returnValues.length;
      int arrayLength =dataNodes.getSampleCount();
    
      // Return null if the requested number of days exceeds the data array
      // length. 
    
      if (numDays > arrayLength) return null;
    
      if (lengthValues<arrayLength)
      {
         // Get the old data and resize the array to this RSI-type:
         double[] oldValues = returnValues;
         returnValues = new double[arrayLength];
         // copy old values into the new array (truncate if necessary)
         System.arraycopy(oldValues, 0, returnValues, 0, oldValues.length);
      }
      int lastDay = arrayLength-1;
      double value = dataNodes.getLastValue();
      if (Double.isNaN(value)) --lastDay;
      // Same truncated integer arithmetic as aroonOscillator, for the last bar only. lastDay must
      // be at least numDays.
      returnValues[lastDay] = ( (numDays - indexOfHighest(dataNodes, 
         numDays, lastDay)) * 100 / numDays) - ( (numDays - 
      indexOfLowest(dataNodes, numDays, lastDay)) * 100 / numDays);  
      return returnValues;   
   }

   //
   //  lastROC -- This is rate of Change 
   //

   public static double[] lastRateOfChange(StatisticalScale data, int
      numDays, double[] returnValues, boolean percent)
   {    
      int lengthValues =returnValues.length;
      int arrayLength = data.getSampleCount();
    
      // Return null if the requested number of days exceeds the data array
      // length. 
    
      if (numDays > arrayLength) return null;
    
      if (lengthValues<arrayLength)
      {
         // Get the old data and resize the array to this RSI-type:
         double[] oldValues = returnValues;
         returnValues = new double[arrayLength];
         // copy old values into the new array (truncate if necessary)
         System.arraycopy(oldValues, 0, returnValues, 0, oldValues.length);
      }
      int lastDay = arrayLength-1;
      double value = data.getLastValue();
      if (Double.isNaN(value)) --lastDay;      
      // percent gives the ratio times 100 as in ratioPercent, otherwise the difference as in
      // momentum, both on getClose.
      if (percent)
         returnValues[lastDay] = data.getClose(lastDay) / 
            data.getClose(lastDay - numDays) * 100.0;
      else
         returnValues[lastDay] = data.getClose(lastDay) - 
            data.getClose(lastDay - numDays);
      return returnValues;   
   }

   //
   //  lastVolumeIndex
   //  Determine last value for volume index
   //

   public static double[] lastVolumeIndex(StatisticalScale data, 
           boolean positive, 
           double[] returnValues)
   {
      int lengthValues =returnValues.length;
      int dataLength = data.getSampleCount();

      // Two samples are needed because the step reads the entry before the last, which must
      // already hold the index.
      if (dataLength < 2) return null;
    
      if (lengthValues<dataLength)
      {
         // Get the old data and resize the array to this RSI-type:
         double[] oldValues = returnValues;
         returnValues = new double[dataLength];
         // copy old values into the new array (truncate if necessary)
         System.arraycopy(oldValues, 0, returnValues, 0, oldValues.length);
      }
      int lastDay = dataLength-1;
      double value = data.getLastValue();
      if (Double.isNaN(value)) --lastDay;  
      if (positive) 
      {  // positive
         
         if (data.getVolume(lastDay) > data.getVolume(lastDay-1))
            returnValues[lastDay] = returnValues[lastDay-1] + (data.getValueAt(
               lastDay) - data.getValueAt(lastDay-1)) / data.getValueAt(
            lastDay-1) * returnValues[lastDay-1];
          else returnValues[lastDay] = returnValues[lastDay-1];
       }
      else
      {  // negative 
            if (data.getVolume(lastDay) < data.getVolume(lastDay-1))
               returnValues[lastDay] = returnValues[lastDay-1] + 
                  (data.getValueAt(lastDay) - data.getValueAt(lastDay-1)) / 
              data.getValueAt(lastDay - 1) * returnValues[lastDay-1]; 
            else returnValues[lastDay] = returnValues[lastDay-1];
      }
      return returnValues;   
   }


   //
   //  lastOBV
   //  Determine last value for on-balance volume
   //

   public static double[] lastObv(StatisticalScale data, double[] returnValues)
   {
      int lengthValues =returnValues.length;
      int dataLength = data.getSampleCount();

      // Two samples are needed. The last getVolume is added to or subtracted from the stored
      // previous total.
      if (dataLength < 2) return null;
    
      if (lengthValues<dataLength)
      {
         // Get the old data and resize the array to this RSI-type:
         double[] oldValues = returnValues;
         returnValues = new double[dataLength];
         // copy old values into the new array (truncate if necessary)
         System.arraycopy(oldValues, 0, returnValues, 0, oldValues.length);
      }
      int lastDay = dataLength-1;
      double value = data.getLastValue();
      if (Double.isNaN(value)) --lastDay;  
      if (data.getClose(lastDay) > 
          data.getClose(lastDay-1))
         returnValues[lastDay] = returnValues[lastDay-1] +
              data.getVolume(lastDay);
      else if (data.getClose(lastDay) <
               data.getClose(lastDay-1))
           returnValues[lastDay] = returnValues[lastDay-1] -
               data.getVolume(lastDay);
      else returnValues[lastDay] = returnValues[lastDay-1];
      return returnValues;   
   }

   //
   //  lastAroon
   //  Determine last value for Aroon up and down
   //

   public static double[] lastAroon(StatisticalScale data, int numDays, 
           double[] returnValues, boolean positive)
   {
      int arrayLength=returnValues.length;
      int dataLength = data.getSampleCount();

      if (numDays > dataLength) return null;
    

      // the Data Array might have been expanded -- so lets extend
      // the pasteboard array to reflect this.

      if (arrayLength<dataLength)
      {
         // Get the old data and resize the array to this RSI-type:
         double[] oldValues = returnValues;
         returnValues = new double[dataLength];
         // copy old values into the new array (truncate if necessary)
         System.arraycopy(oldValues, 0, returnValues, 0, oldValues.length);
      }
      int lastDay = dataLength-1;
      double value = data.getLastValue();
      if (Double.isNaN(value)) --lastDay; 
      // positive picks the up value, otherwise the down value, with the truncated integer
      // arithmetic of aroonUp.
      if (positive) 
         returnValues[lastDay] = (numDays - indexOfHighest(data, numDays,
            lastDay)) * 100 / numDays;
      else returnValues[lastDay] = (numDays - indexOfLowest(data, numDays,
            lastDay)) * 100 / numDays;
      return returnValues;
   }


   //
   //  lastStochastic
   //
   //

   public static double[] lastStochastic(StatisticalScale dataNodes,
           int numDays, double[] returnValues)
   {
      int lengthValues =returnValues.length;
      int arrayLength =dataNodes.getSampleCount();
      if (numDays>arrayLength) return null;
      if (lengthValues<arrayLength)
      {
         // Get the old data and resize the array to this RSI-type:
         double[] oldValues = returnValues;
         returnValues = new double[arrayLength];
         // copy old values into the new array (truncate if necessary)
         System.arraycopy(oldValues, 0, returnValues, 0, oldValues.length);
      }
      int lastDay = arrayLength-1;
      double value = dataNodes.getLastValue();
      if (Double.isNaN(value)) --lastDay; 
      // Same window and formula as stochasticK at one index, with the same 50 for an undefined
      // value.
      double value1 = highestHighAt(lastDay-numDays, numDays, dataNodes);
      double value2 = lowestLowAt(lastDay-numDays,numDays, dataNodes);
      returnValues[lastDay] = (double)(100 * ((dataNodes.getClose(lastDay)
                                - value2) / (value1 - value2)));
      if (Double.isNaN(returnValues[lastDay])) returnValues[lastDay] = 50;
      return returnValues;  
   }


}
