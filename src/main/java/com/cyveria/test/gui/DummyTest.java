package com.cyveria.test.gui;

import org.junit.Test;

public class DummyTest {

	final double a = 44;
	final double b = 56;
	final double x = 60;

	@Test
	public void boo() {
		double eps = 1e-5;
		// phi from intervale (0 - pi/2)
		double phiMin = 0 + 10 * eps;
		double phiMax = Math.PI / 2;

		double phi = phiMin;
		// Steps phi by eps from 10*eps until |f(phi)| drops below eps, f changes sign within the next step, or phi reaches pi/2.
		while (Math.abs(f(phi)) >= eps && phi < phiMax && f(phi) * f(phi + eps) > 0) {
			phi += eps;
			System.out.println(f(phi));
		}
		System.out.println("phi=" + phi);
	}

	private double f(double phi) {
		return -a * Math.sin(phi) + b * Math.cos(phi) - x * Math.cos(2 * phi);
	}

}
