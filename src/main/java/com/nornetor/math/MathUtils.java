package com.nornetor.math;

import com.nornetor.math.matrix.AbstractMatrix4;
import com.nornetor.math.matrix.Matrix4x4;
import com.nornetor.b.r.node.NodeBase;
import com.nornetor.b.r.node.SharedNode;
import com.nornetor.b.r.math.Quaternion;

import java.util.Random;

/**
 * All state is static and shared by every caller: one Random, one matrix strategy and one trig
 * implementation.
 */
public abstract class MathUtils
{
    private static int seed = 0;
    private static Random random;
    private static AbstractMatrix4 strategy;

    private static ArcTrig trig;

    public static final float[] zeroVector3 = { 0F, 0F, 0F };
    /**
     * Stored as x, y, z, w, with w last.
     */
    public static final float[] identityQuat = { 0F, 0F, 0F, 1.0F };
    private static final String[] orderNames =
            { "ORDER_ROW_MAJOR", "ORDER_COLUMN_MAJOR" };

    public static final NodeBase defaultFactory
            = SharedNode.getInstance();

    static {
        // The clock seed makes each run's sequence differ. setSeed already rebuilds the generator,
        // so reseed repeats the same seed.
        setSeed( (int) System.currentTimeMillis() );
        reseed();
        // asin, acos, atan and atan2Double depend on the implementation installed here.
        setTrig( new ArcTrig());
    }


    /**
     signed difference between two angles, brought into [-pi, pi]

     @param  from  start angle
     @param  to    end angle
     @return       angle
     */


    public static float angleDelta( float from, float to )
    {
        float ret;

        ret = to - from;
        // Only one 2pi correction is made, so the result lands in [-pi, pi] only when to - from
        // lies within (-3pi, 3pi). Example: from 0.1 to 6.2 gives 6.1, then -0.18.
        if ( ret > 3.1415927F )
            ret -= 6.2831855F;
        else if ( ret < -3.1415927F )
            ret += 6.2831855F;

        return ret;
    }


    /**
     clamp a float within boundaries

     @param  val  value
     @param  min  min
     @param  max  max
     @return      clamped value
     */


    public static float clampFloat( float val, float min, float max )
    {
        return val < min ?
                min :
                val > max ?
                        max :
                        val;
    }


    /**
     greatest common divisor

     @param  u  ...
     @param  v  ...
     @return    int
     */

        public static int gcd( int u, int v )
        {
            // Euclid's algorithm: gcd(12, 18) goes 18, 12, 6 and returns 6; gcd(u, 0) returns u.
            // Negative inputs follow Java's remainder sign.
            while( v != 0 )
            {
                int r = u % v;
                u = v;
                v = r;
            }
            return u;
        }


    /**
     linear interpolation between two ints

     @param  src1    start value
     @param  src2    end value
     @param  adjust  interpolation factor
     @return         int
     */


    public static int lerpInt( int src1, int src2, float adjust )
    {
        // The cast truncates toward zero: lerpInt(0, 10, 0.25) gives 2, not 3. An adjust outside
        // [0, 1] extrapolates.
        return (int)( (float)src1 + (float)( src2 - src1 )* adjust );
    }


    /**
     clamp range of int within boundaries

     @param  src                                           val
     @param  min                                           min
     @param  max                                           max
     @return                                             val
     */






    public static int clampInt( int src, int min, int max )
    {
        return ( src >= min ?
                src > max ?
                        max :
                        src :
                min );
    }


    /**
     least common multiple of size consecutive values starting at i

     @param  vals                                vals
     @param  i                                   i
     @param  size                                size
     @return                                     LCM
     */


    public static int gcdRange( int[] vals, int i, int size )
    {
        // Folds lcm from the right, so size must be at least 2. For {4, 6, 10}, lcm(6, 10) = 30
        // and lcm(4, 30) = 60.
        if ( size == 2 )
            return lcm( vals[i], vals[i + 1] );
        else
        {
            int v = vals[i];
            int v2 = gcdRange( vals, i + 1, size - 1 );
            return lcm( v, v2 );
        }
    }


    /**
     quarter sector (0..3) of the direction (x, y), sectors centred on the axes

     @param  x  ...
     @param  y  ...
     @return    sector index
     */


    public static int sectorOf( float x, float y )
    {
        // This class's atan2 takes (x, y). Adding pi/4 centres each quarter on an axis: 0 on +x, 1
        // on +y, 2 on -x, 3 on -y. (0, 1) gives 3pi/4, which is sector 1.
        float theta = atan2( x, y ) + 0.25F* 3.141592653589793F;
        theta = wrapAngle( theta );
        int section = (int)( theta / ( 0.5F* 3.141592653589793F ) );

        return section;
    }


    /**
     ...

     @return   matrix strategy, created on first use
     */


    public static AbstractMatrix4 getStrategy()
    {
        // guarantees non-null
        if ( strategy == null )
            strategy = new Matrix4x4();
        return strategy;
    }


    /**
     wrap an angle into [0, 2pi)

     @param  angle                               angle
     @return                                     wrapped angle
     */


    public static float wrapAngle( float angle )
    {
        // A negative remainder lies in (-2pi, 0], so adding 2pi lifts it into range: -pi/2 gives
        // 3pi/2.
        if ( angle < 0 )
            angle = angle % ( 2* 3.141592653589793F ) + ( 2* 3.141592653589793F );
        else if ( angle >= ( 2* 3.141592653589793F ) )
            angle = angle % ( 2* 3.141592653589793F );
        return angle;
    }


    /**
     angle of the point (x, y) in [0, 2pi)

     @param  x  x coordinate
     @param  y  y coordinate
     @return    angle
     */


    public static float atan2( float x, float y )
    {
        // Unlike Math.atan2, this takes (x, y) and returns [0, 2pi). When x is 0, any y that is
        // not positive (including the origin) gives 3pi/2.
        float angle = 0F;
        if ( x == 0F )
        {
            angle = 0.5F* 3.141592653589793F;
            if ( !( y > 0 ) )
                angle = ( 1.5F* 3.141592653589793F );
        }
        else if ( y == 0F )
        {
            if ( x > 0 )
                angle = 0F;
            else
                angle = 3.141592653589793F;
        }
        else
        {
            // atan yields (-pi/2, pi/2). Quadrants II and III add pi, and quadrant IV adds 2pi.
            angle = (float)atan( y / x );
            if ( ( x < 0 ) && ( y > 0 ) ||
                    ( x < 0 ) && ( y < 0 ) )
                angle += 3.141592653589793F;
            else if ( ( x > 0 ) && ( y < 0 ) )
                angle += ( 2* 3.141592653589793F );
        }

        return angle;
    }


    /**
     triangle wave over one period

     @param  pos  position in the period
     @return      wave value
     */


    public static float triangleWave( float pos )
    {
        // 0..1 maps to 0, 1, -1, 0 at 0, 0.25, 0.75, 1
        float ret;
        if ( pos <= 0.25F )
        {
            ret = 4F* pos;
        }
        else if ( pos <= 0.75F )
        {
            pos -= 0.25F;
            pos *= 4F;
            ret = 1F - pos;
        }
        else
        {
            pos -= 0.75F;
            pos *= 4F;
            ret = pos - 1F;
        }
        return ret;
    }


    /**
     wrap a value

     @param  val  the value to wrap
     @param  min  lower of range
     @param  max  upper of range
     @return the wrapped value
     */


    public static float wrapValue( float val, float min, float max )
    {
        float range = max - min;
        // A zero range collapses every value to min.
        if ( range != 0F )
        {
            if ( val < min )
            {
                float adjust = min - val;
                adjust %= range;
                // An exact multiple of range below min maps to min, not max, keeping the result in
                // [min, max). With [0, 10), -3 gives 7, -10 gives 0 and 13 gives 3.
                if ( adjust != 0F )     // not exact?
                    val = min + range - adjust;
                else
                    val = min;
            }
            else if ( val >= max )
            {
                val = min + ( val - max )% range;
            }
        }
        else
            val = min;
        return val;
    }


    /**
     recreate the generator from the current seed

     */


    public static void reseed()
    {
        // The same seed replays the same sequence.
        random = new Random( seed );
    }


    /**
     produce a random int in range [0..max)

     @param  max  the range
     @return the next random int
     */


    public static int randomInt( int max )
    {
        // max must be positive, or Random.nextInt throws.
        return random.nextInt( max );
    }


    /**
     produce a random float in range [0..1)

     @return the next number
     */


    public static float randomFloat()
    {
        return random.nextFloat();
    }


    /**
     arc sine through the installed trig implementation

     @param  rad  the sine value
     @return  the angle in radians
     */


    public static double asin( double rad )
    {
        return trig.asin( rad );
    }


    /**
     arc cosine through the installed trig implementation

     @param  rad  the cosine value
     @return  the angle in radians
     */


    public static double acos( double rad )
    {
        return trig.acos( rad );
    }


    /**
     arc tangent of y / x through the installed trig implementation

     @param  y  y coordinate
     @param  x  x coordinate
     @return  the angle in radians
     */


    public static double atan2Double( double y, double x )
    {
        return trig.atan2( y, x );
    }


    /**
     returns its argument unchanged

     @param  idx                                    idx
     @return                                        float
     */


    private static float identity( float idx )
    {
        return idx;
    }


    /**
     compute the interpolated float using cosine

     @param  base  the base
     @param  end   the end
     @param  pos   the position
     @return the interpolated value
     */


    public static float cosineLerp( float base, float end, float pos )
    {
        // pos 0 gives base, 1 gives end and 0.5 gives the midpoint, easing at both ends.
        return ( (float)Math.cos( 3.141592653589793D * pos ) - 1F )*
                ( -( end - base ) / 2F ) + base;
    }


    /**
     jitters the base on a scale that is multiplied by the variance

     @param  base      base value to jitter
     @param  variance  jitter factor
     @return the jittered value
     */

    public static float jitter( float base, float variance )
    {
        // dev lies in [-1, 1), so the result lies in base +/- base * variance. A zero base never
        // moves.
        float dev =
                2F* randomFloat() - 1F;
        return base* variance* dev + base;
    }


    /**
     blend 2 arrays of floats into a destination array

     @param  order                                         order
     @param  size                                          size
     @param  scale                                         scale
     @param  fromArr                                       fromArr
     @param  fromIdx                                       fromIdx
     @param  toArr                                         toArr
     @param  toIdx                                         toIdx
     @param  destArr                                       destArr
     @param  destIdx                                       destIdx
     */


    public static void blendArrays(
            int order, int size, float scale,
            float[] fromArr, int fromIdx,
            float[] toArr, int toIdx,
            float[] destArr, int destIdx )
    {
        if ( order == 3 || order == 4 )
            scale = identity( scale );

        // Scale 1 copies toArr; scale 0 or order 5 copies fromArr.
        if ( scale == 1F )
            System.arraycopy(toArr, toIdx, destArr, destIdx, size);
        else if ( scale != 0F && order != 5 )
        {
            float localScale = 1F - scale;
            // Orders 2 and 4 are slerped as exactly four quaternion values, ignoring size. Other
            // orders blend per element: scale 0.25 from 0 to 8 gives 2.
            if ( ( order != 2 ) &&
                    ( order != 4 ) )
            {
                for ( int i = 0; i < size; ++i )
                {
                    destArr[destIdx] = localScale* fromArr[fromIdx] +
                            scale* toArr[toIdx];
                    ++fromIdx;
                    ++toIdx;
                    ++destIdx;
                }

            }
            else
                // quaternion data: spherical interpolation
                Quaternion.slerpInto(
                        destArr, destIdx,
                        fromArr[fromIdx + 0], fromArr[fromIdx + 1],
                        fromArr[fromIdx + 2], fromArr[fromIdx + 3],
                        toArr[toIdx + 0], toArr[toIdx + 1],
                        toArr[toIdx + 2], toArr[toIdx + 3],
                        scale );
        }
        else
            System.arraycopy( fromArr, fromIdx, destArr, destIdx, size );
    }


    /**
     wrap an int

     @param  val                                           val
     @param  min                                           min
     @param  max                                           max
     @return                                     the wrapped value
     */


    public static int wrapInt( int val, int min, int max )
    {
        int span = max - min;
        if ( val < min )
        {
            // Adds enough whole spans to reach [min, max): with [0, 5), -7 + 2 * 5 gives 3, and 12
            // gives 2. Span must be positive.
            val += span* ( ( min - val - 1 ) / span + 1 );
        }
        else if ( val >= max )
        {
            val = min + ( val - max )% span;
        }
        return val;
    }


    /**
     set the seed and recreate the generator

     @param  seed  new seed
     */


    public static void setSeed( int seed )
    {
        MathUtils.seed = seed;
        reseed();
    }


    /**
     set the strategy

     @param  strat                  matrix strategy
     */


    public static void setStrategy( AbstractMatrix4 strat )
    {
        strategy = strat;
    }


    /**
     least common multiple of two ints

     @param  u                                    first value
     @param  v                                    second value
     @return                                     LCM
     */


    public static int lcm( int u, int v )
    {
        // u * v must fit in an int. lcm(4, 6) is 24 / 2 = 12. Two zeros divide by zero.
        return ( u* v ) / gcd( u, v );
    }


    /**
     set the trig strategy

     @param brand  the strategy
     */


    public static void setTrig( ArcTrig brand )
    {
        trig = brand;
    }


    /**
     arc tangent through the installed trig implementation

     @param  rad  the tangent value
     @return  the angle in radians
     */


    public static double atan( double rad )
    {
        return trig.atan( rad );
    }


    /**
     copy the identity quaternion to a 4-array

     @param  quaternion  the quaternion destination
     */


    public static void copyIdentityQuat( float quaternion[] )
    {
        // The destination needs at least four elements.
        System.arraycopy( identityQuat, 0, quaternion, 0, 4 );
    }
}
