/*
 * Only save, restore, the three axis rotations and getMatrix are imitated. android.graphics.Camera
 * also offers translate, setLocation and applyToCanvas, which this stub does not implement.
 */
package prinelix.livewallpaper5;

import android.graphics.Camera;
import android.graphics.Matrix;

import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Sustituto de android.graphics.Camera, que Robolectric no implementa: gira el plano del sprite en
 * 3D y getMatrix da su proyeccion con la camara a 576 px (8 pulgadas) del plano.
 */
@Implements(Camera.class)
public class ShadowCamara{
	private static final double DISTANCIA=576;
	// Matriz de giro 3x3 por filas. La y de la camara sube; la de la pantalla baja.
	private double[] giro={1,0,0, 0,1,0, 0,0,1};
	private final ArrayDeque<double[]> guardados=new ArrayDeque<>();

	@Implementation
	protected void save() {
		guardados.push(giro.clone());
	}

	@Implementation
	protected void restore() {
		giro=guardados.pop();
	}

	@Implementation
	protected void rotateX(float grados) {
		girar(grados, 1, 2);
	}

	@Implementation
	protected void rotateY(float grados) {
		girar(grados, 2, 0);
	}

	@Implementation
	protected void rotateZ(float grados) {
		girar(grados, 0, 1);
	}

	// giro = giro * R, con R el giro en el plano de los ejes a y b.
	private void girar(float grados, int a, int b)
	{
		double r=Math.toRadians(grados);
		double c=Math.cos(r);
		double s=Math.sin(r);
		for (int fila=0;fila<3;fila++)
		{
			double va=giro[fila*3+a];
			double vb=giro[fila*3+b];
			giro[fila*3+a]=va*c+vb*s;
			giro[fila*3+b]=vb*c-va*s;
		}
	}

	@Implementation
	protected void getMatrix(Matrix matriz) {
		// Punto (x,y,0) del sprite: la pantalla recibe x e y giradas, divididas por 1+z/DISTANCIA.
		// Las entradas que mezclan la y con x o z cambian de signo porque la y de la pantalla baja.
		matriz.setValues(new float[]{
			(float) giro[0], (float) -giro[1], 0,
			(float) -giro[3], (float) giro[4], 0,
			(float) (giro[6]/DISTANCIA), (float) (-giro[7]/DISTANCIA), 1});
	}
}
