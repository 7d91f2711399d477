package com.nornetor.math;

/**
 simple arc trigonometry
 */


public class ArcTrig
{
    // rational approximation of atan on the reduced argument range
    private static double atanSeries( double x )
    {
        double x_sq = x * x;
        return ( ( ( ( 16.15364129822302 * x_sq + 268.42548195503974 ) * x_sq + 1153.029351540485 ) * x_sq
                + 1780.406316433197 ) * x_sq + 896.7859740366387 )
                / ( x_sq * ( ( ( ( 58.95697050844462 + x_sq ) * x_sq + 536.2653740312153 ) * x_sq
                + 1666.7838148816338 ) * x_sq + 2079.33497444541 ) + 896.7859740366387 ) * x;
    }

    // reduces a non-negative argument to the range where atanSeries is used
    private static double atanReduce( double x )
    {
        // Large arguments use atan(x) = pi/2 - atan(1/x), and middle ones use pi/4 +
        // atan((x-1)/(x+1)), so atanSeries only sees small arguments.
        return x < 0.41421356237309503D ? atanSeries( x ) :
               x > 2.414213562373095D ? Math.PI / 2 - atanSeries( 1. / x ) :
               Math.PI / 4 + atanSeries( ( x - 1. ) / ( x + 1. ) );
    }


    /**
     arc tangent of y / x over the full circle

     @param  y  y coordinate
     @param  x  x coordinate
     @return         arc in radians
     **/


    public double atan2( double y, double x )
    {
        // Result lies in (-pi, pi]. Both zero counts as straight up and gives pi/2.
        double r;

        // x negligible next to y: straight up or down
        if ( x + y == y )
            if ( y >= 0 )
                r = +Math.PI / 2;
            else
                r = -Math.PI / 2;
        else
        {
            // The result is the normal atan(y/x), corrected when x < 0.
            r = atan( y / x );
            // For x < 0, atan(y/x) points into the opposite half plane, so pi is added or
            // subtracted to keep the result within range.
            if ( x < 0 )
                if ( r <= 0 )
                    r += Math.PI;
                else
                    r -= Math.PI;
        }

        return r;
    }

    /**
     arc cosine, NaN outside [-1, 1]

     @param  x  the cosine value
     @return  the arc in radians
     */


    public double acos( double x )
    {
        // acos(x) = pi/2 - asin(x).
        return x > 1.0 || x < -1.0 ? Double.NaN : Math.PI / 2 - asin( x );
    }

    /**
     arc sine, NaN outside [-1, 1]

     @param  x the value required to calculate the angle
     @return  the angle in radians
     */

    public double asin( double x )
    {
        double r;
        boolean neg = false;
        // asin is odd, so it works on |x| and restores the sign at the end.
        if ( x < 0 )
        {
            neg = true;
            x = -x;
        }
        if ( x > 1.0 )
            r = Double.NaN;
        else
        {
            // x = 1 gives y = 0, and the x > 0.7 branch then returns pi/2 without dividing by
            // zero.
            double y = Math.sqrt(1.0 - x * x);

            // For small arguments, use the identity atan(x/y).
            // For arguments near 1, use the identity atan(y/x).

            if (x > 0.7)
                r = Math.PI / 2 - atan(y / x);
            else
                r = atan(x / y);

            if (neg)
                r = -r;
        }

        return r;
    }

    /**
     arc tangent

     @param  x  the tangent value
     @return  the angle in radians
     */

    public double atan( double x )
    {
        // Odd symmetry; zero takes the negated branch.
        return x > 0.0 ? atanReduce( x ) : -atanReduce( -x );
    }
}
