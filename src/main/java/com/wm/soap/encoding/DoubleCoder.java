/*
 * Converts Double values to and from text, mapping the infinities to the INF and -INF tokens. NaN
 * goes through toString as "NaN", which decode accepts, so all three special values round-trip.
 * main prints the decoded and re-encoded form of sample inputs, including signed zeros, exponents
 * and padded text.
 */
package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
  Coder for <code>double</code> and <code>Double</code>.
*/
public class DoubleCoder
    extends BaseTypeCoder
    implements ISimpleTypeCoder
{
    public boolean isSimpleTypeCoder() { return true; }
    public boolean isComplexTypeCoder() { return false; }


    public String encode(Object data)
    {
        // Objects that are not a Double skip the infinity checks and fall through to toString.
        if(data instanceof Double)
        {
            double f = ((Double)data).doubleValue();
            if(f == Double.POSITIVE_INFINITY)
                return "INF";
            else if(f == Double.NEGATIVE_INFINITY)
                return "-INF";
        }

        return data.toString();
    }

    public Object decode(String data)
    {
        if(data == null)
            return null;
        data=data.trim();
        // Null input, or text that is blank after trimming, decodes to null.
        if(data.length() < 1)
            return null;

        // The three tokens match in any case, so "inf" and "nan" are accepted. Other text goes to
        // Double.valueOf, which reads exponent forms such as "8.765E12" and throws
        // NumberFormatException on non-numeric text.
        if(data.equalsIgnoreCase("-INF"))       // NOT case sensitive
            return Double.NEGATIVE_INFINITY;
        else if(data.equalsIgnoreCase("INF"))
            return Double.POSITIVE_INFINITY;
        else if(data.equalsIgnoreCase("NaN"))
            return Double.NaN;
        else
            return Double.valueOf(data);
    }

    public Class getJavaClass()
    {
        return Double.class;
    }

    //test
    public static void main(String[] s)
    {
        DoubleCoder coder = new DoubleCoder();
        String[] tests = new String[]
            {
                "123",
                "234.456",
                "987654",
                "-56565",
                "8.765E12",
                "6.543e-4",
                "-2.11111E-8",
                "0",
                "-0",
                "0.000e0",
                "-0E-0",
                "INF",
                "-INF",
                "NaN",
                "    123.456   ",
                "\n789\t\n"
            };

        // Each sample is decoded, re-encoded and printed; an exception prints its stack trace and
        // the loop continues.
        for(int i=0; i<tests.length; i++)
        {
            try
            {
                Double f = (Double)coder.decode(tests[i]);
                String en = coder.encode(f);
                System.out.println(tests[i] + "\t decodes to:   " + f.toString() + " encodes to " + en);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}
