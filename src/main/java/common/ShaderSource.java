package common;

import android.graphics.Shader;

/** What paints a gradient line: a shader for the line's size. */
public interface ShaderSource {
	Shader createShader(int width, int height);
}
