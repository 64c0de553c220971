/*
 * Models one linear relation among numbered flow rates and turns it into an Apache Commons Math
 * LinearConstraint for a linear program. The constraint stores a form from ConstraintType plus up
 * to three rate numbers, a right-hand side and two coefficients, and only the fields its form uses
 * take part in conversion, equality, hashing and printing. Rate numbers are mapped to solver
 * columns through a RateVariable array whose variableIndex gives the column. A constraint flagged
 * as deleted must be left out before conversion.
 */
package com.miremex.libraries.fluid;

import java.io.Serializable;

import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.Relationship;

public class RateConstraint implements Serializable {

    enum ConstraintType {
        R_EQ_0,
        R_LE_MAX,
        R1_EQ_R2,
        R1_PROP_R2,
        R1_LEQ_R2,
        R1_LEQ_R2_PROP,
        R1_PLUS_R2_EQ_R3;
    }

    ConstraintType type;
    double rhs;
    double coef1;
    double coef2;
    /**
     * Rate numbers index the RateVariable array given to toLinearConstraint; rate2 and rate3 are
     * still looked up there even for forms that ignore them.
     */
    int rate1;
    int rate2;
    int rate3;
    /**
     * Once true, toLinearConstraint throws instead of converting, so callers must filter such
     * constraints first.
     */
    boolean deleted;

    private static final long serialVersionUID = 1L;

    /**
     * A proportional form whose two coefficients differ by less than 1e-9 is stored as the plain
     * form, so 2 and 2 makes R1_PROP_R2 an R1_EQ_R2; equals and hashCode then treat it like any
     * other R1_EQ_R2 constraint.
     */
    RateConstraint(ConstraintType type, int rate1, int rate2, int rate3, double rhs, double coef1, double coef2) {
        this.type = type;
        this.rate1 = rate1;
        this.rate2 = rate2;
        this.rate3 = rate3;
        this.rhs = rhs;
        this.coef1 = coef1;
        this.coef2 = coef2;
        if (type == ConstraintType.R1_PROP_R2
                && Math.abs(coef1 - coef2) < 1e-9) {
            this.type = ConstraintType.R1_EQ_R2;
        }
        if (type == ConstraintType.R1_LEQ_R2_PROP
                && Math.abs(coef1 - coef2) < 1e-9) {
            this.type = ConstraintType.R1_LEQ_R2;
        }
        this.deleted = false;
    }

    /**
     * The copy goes back through the constructor, so its deleted flag starts false whatever this
     * one holds.
     */
    RateConstraint copy() {
        return new RateConstraint(type, rate1, rate2, rate3, rhs, coef1, coef2);
    }

    /**
     * Returns a row with one coefficient per solver column, sized by rateCount; every column the
     * row does not mention stays zero.
     */
    LinearConstraint toLinearConstraint(RateVariable[] multiplex, int rateCount) {
        if (deleted) {
            throw new RuntimeException("INTERNAL ERROR: deleted constraint has not been excluded");
        }
        // A form that names the same rate twice would write two coefficients into one column, the
        // second overwriting the first, so it throws here instead.
        switch (type) {
            case R1_EQ_R2:
            case R1_PROP_R2:
            case R1_LEQ_R2:
            case R1_LEQ_R2_PROP:
                if (rate1 == rate2) {
                    throw new RuntimeException("INTERNAL ERROR: same rate used twice in constraint " + this);
                }
                break;

            case R1_PLUS_R2_EQ_R3:
                if ((rate1 == rate2) || (rate2 == rate3) || (rate1 == rate3)) {
                    throw new RuntimeException("INTERNAL ERROR: same rate used twice in constraint " + this);
                }
                break;
        }

        // If rate1 maps to variableIndex 4, coeffs[4] holds the rate1 coefficient; the
        // variableIndex values must lie in 0 to rateCount - 1.
        double[] coeffs = new double[rateCount];
        int ind1 = multiplex[rate1].variableIndex;
        int ind2 = multiplex[rate2].variableIndex;
        int ind3 = multiplex[rate3].variableIndex;
        switch (type) {
            case R_EQ_0:
                coeffs[ind1] = 1;
                return new LinearConstraint(coeffs, Relationship.EQ, 0);

            case R_LE_MAX:
                coeffs[ind1] = 1;
                return new LinearConstraint(coeffs, Relationship.LEQ, rhs);

            case R1_EQ_R2:
                coeffs[ind1] = 1;
                coeffs[ind2] = -1;
                return new LinearConstraint(coeffs, Relationship.EQ, 0);

            // Encodes r1/coef1 = r2/coef2: with coef1 2 and coef2 3 the row is 0.5*r1 - 0.333*r2 =
            // 0, so r2 = 3 forces r1 = 2.
            case R1_PROP_R2:
                coeffs[ind1] = 1.0 / coef1;
                coeffs[ind2] = -1.0 / coef2;
                return new LinearConstraint(coeffs, Relationship.EQ, 0);

            case R1_LEQ_R2:
                coeffs[ind1] = 1;
                coeffs[ind2] = -1;
                return new LinearConstraint(coeffs, Relationship.LEQ, 0);

            // Unlike R1_PROP_R2, the coefficients multiply here: coef1*r1 - coef2*r2 <= 0, so
            // coef1 2 and coef2 1 give r1 <= r2/2.
            case R1_LEQ_R2_PROP:
                coeffs[ind1] = coef1;
                coeffs[ind2] = -coef2;
                return new LinearConstraint(coeffs, Relationship.LEQ, 0);

            case R1_PLUS_R2_EQ_R3:
                coeffs[ind1] = 1;
                coeffs[ind2] = 1;
                coeffs[ind3] = -1;
                return new LinearConstraint(coeffs, Relationship.EQ, 0);
            default:
                return null;
        }
    }

    /**
     * Compares only the fields the form uses, and never the deleted flag, so a deleted constraint
     * equals a live copy of itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RateConstraint)) {
            return false;
        }
        RateConstraint r = (RateConstraint) obj;
        if (r.type != type) {
            return false;
        }
        switch (type) {
            case R_EQ_0:
                if (r.rate1 != rate1) {
                    return false;
                }
                break;

            case R_LE_MAX:
                if (r.rate1 != rate1) {
                    return false;
                }
                if (r.rhs != rhs) {
                    return false;
                }
                break;

            case R1_EQ_R2:
            case R1_LEQ_R2:
                if (r.rate1 != rate1) {
                    return false;
                }
                if (r.rate2 != rate2) {
                    return false;
                }
                break;
            case R1_PROP_R2:
            case R1_LEQ_R2_PROP:
                if (r.rate1 != rate1) {
                    return false;
                }
                if (r.rate2 != rate2) {
                    return false;
                }
                if (r.coef1 != coef1) {
                    return false;
                }
                if (r.coef2 != coef2) {
                    return false;
                }
                break;

            case R1_PLUS_R2_EQ_R3:
                if (r.rate1 != rate1) {
                    return false;
                }
                if (r.rate2 != rate2) {
                    return false;
                }
                if (r.rate3 != rate3) {
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Mixes only the form and rate numbers, never rhs or coefficients, which keeps equal
     * constraints on equal hashes; R1_EQ_R2 (ordinal 2) with rates 5 and 7 gives 31*2+5 = 67, then
     * 31*67+7 = 2084.
     */
    @Override
    public int hashCode() {
        int h = 31 * type.ordinal() + rate1;
        switch (type) {
            case R1_EQ_R2:
            case R1_LEQ_R2:
            case R1_PROP_R2:
            case R1_LEQ_R2_PROP:
                h = 31 * h + rate2;
                break;
            case R1_PLUS_R2_EQ_R3:
                h = 31 * (31 * h + rate2) + rate3;
                break;
            default:
                break;
        }
        return h;
    }

    /**
     * Prints rates as r plus their number, so R1_PLUS_R2_EQ_R3 with rates 1, 2 and 3 reads "r1 +
     * r2 = r3".
     */
    @Override
    public String toString() {
        switch (type) {
            case R_EQ_0:

                return "r" + rate1 + " = 0";

            case R_LE_MAX:
                return "r" + rate1 + " <= " + rhs;

            case R1_EQ_R2:
                return "r" + rate1 + " = " + "r" + rate2;
            case R1_PROP_R2:
                return "r" + rate1 + "/" + coef1 + " = " + "r" + rate2 + "/" + coef2;
            case R1_LEQ_R2:
                return "r" + rate1 + " <= " + "r" + rate2;
            case R1_LEQ_R2_PROP:
                return "r" + rate1 + "*" + coef1 + " <= " + "r" + rate2 + "*" + coef2;
            case R1_PLUS_R2_EQ_R3:
                return "r" + rate1 + " + " + "r" + rate2 + " = " + "r" + rate3;

            default:
                return "Invalid constraint type";
        }
    }
}
