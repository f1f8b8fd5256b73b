/*
 * Wraps a shader program with a fixed set of optional uniforms. Uniform locations are looked up
 * once after the program is created, each has method reports whether that uniform exists, and each
 * setter uploads one value with the GLES20 uniform calls.
 */
package com.android.inputmethod.keyboard.glEffect.element;

import android.opengl.GLES20;

import com.cmcm.gl.engine.shader.program.ShaderProgram;

public class UniformShader extends ShaderProgram
{

	private int stepLocation;
	private int centerLocation;
	private int resolutionLocation;
	private int scaleLocation;
	private int timeLocation;
	private int touchesLocation;
	private int colorsLocation;
	private int intensitiesLocation;
	private int floatParamsLocation;

	public UniformShader(String vertexShader, String fragmentShader)
	{
		setVertexShader(vertexShader);
		setFragmentShader(fragmentShader);
	}

	@Override
	public void onShaderBind(com.cmcm.gl.engine.c3dengine.objects.HitTarget target)
	{
		super.onShaderBind(target);
	}

	@Override
	public void onShaderCreated()
	{
		// A location of -1 means the shader lacks that uniform, and every has method checks for
		// it.
		stepLocation = getUniformLocation("u_step");
		centerLocation = getUniformLocation("u_center");
		resolutionLocation = getUniformLocation("u_resolution");
		touchesLocation = getUniformLocation("u_touches");
		timeLocation = getUniformLocation("u_time");
		scaleLocation = getUniformLocation("u_scale");
		intensitiesLocation = getUniformLocation("u_intensities");
		colorsLocation = getUniformLocation("u_colors");
		floatParamsLocation = getUniformLocation("u_floatparams");
		super.onShaderCreated();
	}

	public boolean hasScale()
	{
		return scaleLocation != -1;
	}

	public boolean hasResolution()
	{
		return resolutionLocation != -1;
	}

	public void setIntensities(float intensities[])
	{
		GLES20.glUniform1fv(intensitiesLocation, intensities.length, intensities, 0);
	}

	public boolean hasCenter()
	{
		return centerLocation != -1;
	}

	public boolean hasTouches()
	{
		return touchesLocation != -1;
	}

	public boolean hasTime()
	{
		return timeLocation != -1;
	}

	public void setTime(float time)
	{
		// A single time value is spread over a vec4 at four rates: t=5 gives (0.5, 5, 10, 20).
		GLES20.glUniform4f(timeLocation, time / 10, time, time * 2, time * 4);
	}

	public void setResolution(int width, int height)
	{
		GLES20.glUniform2f(resolutionLocation, width, height);
	}

	/**
	 * size is the number of vec3 values, so touches needs at least 3*size floats.
	 */
	public void setTouches(int size, float[] touches)
	{
		GLES20.glUniform3fv(touchesLocation, size, touches, 0);
	}

	public void setFloatParams(float params[])
	{
		GLES20.glUniform1fv(floatParamsLocation, params.length, params, 0);
	}

	public boolean hasFloatParams()
	{
		return floatParamsLocation != -1;
	}

	public boolean hasIntensities()
	{
		return intensitiesLocation != -1;
	}

	public void setScale(float scale)
	{
		GLES20.glUniform1f(scaleLocation, scale);
	}

	public void setColors(float colors[])
	{
		// Each color is a vec4, so 8 floats upload 2 colors. With 10 floats, the 2 extra floats
		// are left out by the integer division.
		GLES20.glUniform4fv(colorsLocation, colors.length / 4, colors, 0);
	}

	public boolean hasColors()
	{
		return colorsLocation != -1;
	}

}
