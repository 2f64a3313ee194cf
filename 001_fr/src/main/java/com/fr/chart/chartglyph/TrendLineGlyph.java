/*
 * Fits a trend curve through a series' points and turns it into a drawable path. The caller sets
 * the model type (equation), the polynomial degree (square) and the window (average), then calls
 * fitting with matching x and y arrays, which stores the coefficients in val. drawShape then
 * samples the fitted function across a rectangle to build the path. The moving-average model is
 * the exception: it builds its smoothed path directly inside fitting. toString renders the fitted
 * formula as text, and toJSONObject exports the settings but not the coefficients.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class TrendLineGlyph extends FoldLine{//趋势线
    private static final long serialVersionUID = 6388397140455844687L;
    /**
     * Fitted coefficients, shared by fitting and the evaluators. For the two-parameter models
     * val[0] is the slope or multiplier and val[1] the offset or exponent. The polynomial model
     * replaces the array with one coefficient per power, val[i] for x^i.
     */
    private double[] val = new double[2];
    // 0线性 1多项式 2对数 3指数 4幂 5移动平均
    private int equation = 1;
    /**
     * Polynomial degree; fitting lowers it permanently to one less than the point count when it is
     * larger.
     */
    private int square = 6;
    /**
     * Window size used by the moving-average model.
     */
    private int average = 5;

    public TrendLineGlyph(){
        super();
    }

    public void setEquation(int equation) {
        this.equation = equation;
    }

    public void setAverage(int average) {
        this.average = average;
    }

    public int getAverage() {
        return average;
    }

    public void setSquare(int square) {
        this.square = square;
    }

    /**
     * Walks x from the left edge to the right edge in steps of one unit, evaluating the fitted
     * function at each step. A y outside 0..height ends the current stroke, so the next in-range
     * point starts a new subpath. Equation 5 and unknown types return without replacing the path,
     * which leaves the path set by ma in place.
     */
    public void drawShape( Rectangle2D bounds){
        if(equation < 0 || equation > 4){
            return;
        }
        boolean isStartPoint = true;
        GeneralPath path = new GeneralPath();
        double index = bounds.getX();
        while(index < bounds.getWidth() + bounds.getX()){
            double y = calculator(index);
            if(y > bounds.getHeight() || y < 0){
                isStartPoint = true;
            }else if(isStartPoint){
                path.moveTo((float) (index), (float)(y));
                isStartPoint = false;
            }else{
                path.lineTo((float)(index), (float)(y));
            }
            index += 1;
        }
        setGeneralPath(path);
    }

    public void fitting(double[] xVal, double[] yVal){
        if(xVal.length != yVal.length || xVal.length == 0){
            // Mismatched or empty arrays fit nothing, so val keeps its previous coefficients.
            return;
        }

        // With 3 points and square 6 the degree becomes 2, giving three coefficients, so there are
        // never more unknowns than points.
        square = square > xVal.length -1 ? xVal.length - 1 : square;

        if (equation == 0){
            linear(xVal, yVal);
        }else if(equation == 1){
            polynomial(xVal, yVal,square);
        }else if(equation == 2){
            log(xVal, yVal);
        }else if(equation == 3){
            exponent(xVal, yVal);
        }else if(equation == 4){
            power(xVal, yVal);
        }else if(equation == 5){
            ma(xVal,yVal);
        }
    }



    private double calculator(double x){
        if(equation == 0){
           return linearFunc(x);
        }else if(equation == 1){
           return polynomialFunc(x);
        }else if(equation == 2){
            return logFunc(x);
        }else if(equation == 3){
           return exponentFunc(x);
        }else if(equation == 4){
           return powerFunc(x);
        }else {
            return Double.NaN;
        }
    }

    /**
     * Least-squares line y = val[0]*x + val[1], computed from the sums of x, y, x² and xy. For
     * (1,2) and (2,4): n=2, the sums are 3, 6, 5 and 10, the denominator is 9-10=-1, the slope is
     * (18-20)/-1=2 and the intercept is (6-3*2)/2=0.
     */
    private void linear(double[] xVal, double[] yVal){
        double mX = 0, mY = 0, mXX = 0, mXY = 0;
        int n = xVal.length;
        for(int i = 0; i < xVal.length; i++){
            mX += xVal[i];
            mY += yVal[i];
            mXX +=  xVal[i]*xVal[i];
            mXY += xVal[i]*yVal[i];
        }

        // All x equal, or no points at all, make the denominator zero; the method then returns and
        // leaves val as it was.
        if(mX*mX - mXX*n == 0){
            return;
        }

        val[0] = (mY*mX - mXY*n) / (mX*mX - mXX*n);
        val[1] = (mY - mX * val[0]) / n;
    }

    /**
     * Row i holds every x raised to the power i, so row 0 is all ones; these rows are the basis
     * functions of the polynomial fit.
     */
    private double[][] initB(double[] xVal, int M){
        double[][] b = new double[M][xVal.length];

        for (int i = 0; i < M; i++) {
            for (int j = 0; j < xVal.length; j++) {
                double t = 1.0;
                for (int l = 0; l < i; l++) {
                    t *= xVal[j];
                }
                b[i][j] = t;
            }
        }
        return b;
    }

    /**
     * Builds the normal-equation matrix A[i][k] = Σ x^(i+k), then factors it in place into L and
     * U. U occupies the diagonal and above; L occupies the part below, with an implied unit
     * diagonal. This is the layout the forward and back substitution in polynomial expect.
     */
    private double[][] initA(double[] xVal, int M, double[][] b) {
        double[][] A = new double[M][M];
        for (int i = 0; i < M; i++) {
            for (int k = 0; k < M; k++) {
                double t = 0.0;
                for (int j = 0; j < xVal.length; j++) {
                    t += b[i][j] * b[k][j];
                }
                A[i][k] = t;
            }
        }

        for (int i = 1; i < M; i++) {
            // The first column of L is the original first column divided by the first pivot
            // U[0][0].
            A[i][0] = A[i][0] / A[0][0];
        }
        //对矩阵进行LU分解
        for (int i = 1; i < M; i++) {
            for (int j = i; j < M; j++) {
                double t = 0.0;
                for (int k = 0; k < i; k++)
                    t += A[k][j] * A[i][k];

                A[i][j] = A[i][j] - t;//更新U的元素
                if (j + 1 != M) {
                    t = 0.0;
                    for (int k = 0; k < i; k++)
                        t += A[k][i] * A[j + 1][k];

                    //更新L的元素
                    A[j + 1][i] = (A[j + 1][i] - t) / A[i][i];
                }
            }
        }
        return A;
    }

    /**
     * M arrives as the degree and is raised by one to the coefficient count. The right-hand side
     * B[i] = Σ y·x^i is solved through the LU factors: forward substitution Ly = B, then back
     * substitution Ux = y, written straight into val.
     */
    private void polynomial(double[] xVal, double[] yVal, int M){
        M++;
        double[][] b = initB(xVal, M);
        double[][] A = initA(xVal, M, b);
        double[] B = new double[M];
        double[] y = new double[M];
        val = new double[M];
        //求右端向量B
        for (int i = 0; i < M; i++) {
            double t = 0.0;
            for (int j = 0; j < xVal.length; j++)
                t += yVal[j] * b[i][j];

            B[i] = t;
        }

        // L has a unit diagonal, so the first forward-substitution value needs no division.
        y[0] = B[0];

        //前代求解Ly=B
        for (int i = 1; i < M; i++) {
            double t = 0.0;
            for (int j = 0; j < i; j++)
                t += A[i][j] * y[j];
            y[i] = B[i] - t;
        }
        //回代求解Ux=y
        val[M - 1] = y[M - 1] / A[M - 1][M - 1];
        for (int i = M - 2; i >= 0; i--) {
            double t = 0.0;
            for (int j = i + 1; j < M; j++)
                t += A[i][j] * val[j];
            val[i] = (y[i] - t) / A[i][i];
        }
    }

    /**
     * Log model y = val[0]*ln(x) + val[1]. It keeps only points with x > 0, replaces x by ln x and
     * fits a line; counting first sizes the arrays exactly.
     */
    private void log(double[] xVal, double[] yVal){
        //先计算x大于0的点
        int l = 0;
        for(int i = 0; i < xVal.length; i++){
            if(xVal[i] > 0){
                l++;
            }
        }
        double[] newX = new double[l];
        double[] newY = new double[l];
        l = 0;
        for(int i = 0; i < xVal.length; i++){
            if(xVal[i] > 0){
                newX[l] = Math.log(xVal[i]);
                newY[l++] = yVal[i];
            }
        }
        linear(newX,newY);
    }

    /**
     * Exponential model y = val[0]*e^(val[1]*x), fitted as the line ln y = a·x + b over points
     * with y > 0.
     */
    private void exponent(double[] xVal, double[] yVal){
        //先计算y大于0的点
        int l = 0;
        for(int i = 0; i < xVal.length; i++){
            if(yVal[i] > 0){
                l++;
            }
        }
        double[] newX = new double[l];
        double[] newY = new double[l];
        l = 0;
        for(int i = 0; i < yVal.length; i++){
            if(yVal[i] > 0){
                newX[l] = xVal[i];
                newY[l++] = Math.log(yVal[i]);
            }
        }
        linear(newX,newY);
        // Swaps into the exponential's form: the multiplier becomes e^b and the rate is the slope
        // a.
        double temp = val[0];
        val[0] = Math.exp(val[1]);
        val[1] = temp;
    }

    /**
     * Power model y = val[0]*x^val[1], fitted as ln y against ln x over points where both are
     * positive. The line's intercept b becomes the multiplier e^b and its slope becomes the
     * exponent.
     */
    private void power(double[] xVal, double[] yVal){
        //先计算x和y都大于0的点
        int l = 0;
        for(int i = 0; i < xVal.length; i++){
            if(xVal[i] > 0 && yVal[i] > 0){
                l++;
            }
        }
        double[] newX = new double[l];
        double[] newY = new double[l];
        l = 0;
        for(int i = 0; i < xVal.length; i++){
            if(xVal[i] > 0 && yVal[i] > 0){
                newX[l] = Math.log(xVal[i]);
                newY[l++] = Math.log(yVal[i]);
            }
        }
        linear(newX,newY);
        double temp = val[0];
        val[0] = Math.exp(val[1]);
        val[1] = temp;
    }

    /**
     * Builds the moving-average path directly, without using val. Before the window fills, each
     * point takes the mean of all values so far; after that it takes the mean of the last average
     * values. With average 5, index 2 averages y0..y2 and index 6 averages y2..y6. The polyline is
     * then smoothed into a curve and set as the path.
     */
    private void ma(double[] xVal, double[] yVal){
        GeneralPath linePath = new GeneralPath();
        for(int i = 0 ; i < xVal.length; i++) {
            if(i == 0){
                linePath.moveTo((float)xVal[i], (float)yVal[i]);
            }else if(i<getAverage()){
                double sumY=0;
                for(int j=0;j<i+1;j++){
                    sumY += yVal[j];
                }
                linePath.lineTo((float)xVal[i],(float)sumY/(i+1));
            }else{
                double sumY=0;
                for(int j=0;j<getAverage();j++){
                    sumY += yVal[i-j];
                }
                linePath.lineTo((float)xVal[i],(float)sumY/getAverage());
            }
        }
        GeneralPath path = new GeneralPath();//平滑曲线
        ChartUtils.curveTo(path, linePath);
        setGeneralPath(path);
    }

    private double linearFunc(double x){
        return val[0] * x + val[1];
    }

    /**
     * Evaluates Σ val[i]·x^i over however many coefficients the last fit produced.
     */
    private double polynomialFunc(double x){
        double result = 0;
        for(int i = 0; i < val.length; i++){
            result += val[i] * Math.pow(x,i);
        }
        return result;
    }

    /**
     * ln is undefined for non-positive x, so NaN is returned there.
     */
    private double logFunc(double x){
        if(x <= 0){
            return Double.NaN;
        }else{
            return val[0] * Math.log(x) + val[1];
        }
    }

    private double exponentFunc(double x){
        return val[0] * Math.exp(x * val[1]);
    }

    private double powerFunc(double x){
        return val[0] * Math.pow(x,val[1]);
    }

    /**
     * Renders the fitted function as a spreadsheet-style formula; a negative constant term is
     * written with a minus sign instead of a plus.
     */
    public String toString(){
        if(equation == 0){
            if(val[1] < 0){
                return val[0] + " * x - " + -val[1];
            }else{
                return val[0] + " * x + " + val[1];
            }
        }else if(equation == 1){
            // The text is built from the constant upward, with each higher term prepended. op
            // carries the sign of the term just added and is placed in front of the lower-order
            // text. For val = [1, -2] the loop ends with "2.0 * POWER(x, 1) + 1.0" and op "-",
            // giving "-2.0 * POWER(x, 1) + 1.0".
            String pol;
            String op;
            if(val[0] < 0){
                pol = -val[0] + "";
                op = "-";
            }else{
                pol = val[0] + "";
                op = "+";
            }
            for(int i = 1; i < val.length; i++){
                pol = " * POWER(x, " + i + ") " + op + " " + pol;
                if(val[i] < 0){
                    pol = -val[i] + pol;
                    op = "-";
                }else{
                    pol = val[i] + pol;
                    op = "+";
                }
            }
            // After the loop only the leading term's sign remains in op, so it is prefixed only
            // when negative.
            return "-".equals(op) ? "-" + pol : pol;
        }else if(equation == 2){
            if(val[1] < 0){
                return val[0] + " * LN(x) - " + -val[1];
            }else{
                return val[0] + " * LN(x) + " + val[1];
            }
        }else if(equation == 3){
            return val[0] + " * EXP(" + val[1] + " * x)";
        }else if(equation == 4){
            return val[0] + " * POWER(x, " + val[1] + ")";
        }else{
            return "";
        }
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        // Adds the trend settings to the parent's JSON; the fitted coefficients are not written.
        JSONObject js = super.toJSONObject();
        js.put("equation", equation);
        js.put("square", square);
        js.put("average", getAverage());
        return js;
    }
}
