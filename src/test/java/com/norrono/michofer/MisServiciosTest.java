/*
 * Tests the service history screen against the local backend, and the row adapter on its own. The
 * first test expects the empty message for a new user. It then posts six services, expects only
 * the five newest in newest-first order, and finally expects the server-error toast with the
 * backend down. The second test feeds the adapter two hand-built services and checks the icon
 * chosen for each state.
 */
package com.norrono.michofer;

import static com.norrono.michofer.Backstage.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norrono.michofer.utils.MiddleConnect;
import com.norrono.michofer.utils.Servicio;
import com.norrono.michofer.utils.ServicioAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MisServiciosTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // Reads the resource id behind the row's status icon.
        return shadowOf(((ImageView) row.findViewById(R.id.imageViewEstado)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheFiveNewestServicesOrSaysThereAreNone() throws Exception {
        user("clave1");
        MisServicios empty = Robolectric.buildActivity(MisServicios.class).setup().get();
        await(() -> empty.findViewById(R.id.textViewNoHayServicios).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.listView1).getVisibility());

        // Each post waits for its reply before the next one starts, so the server receives the six
        // services in date order.
        for (int i = 1; i <= 6; i++) {
            boolean[] done = {false};
            // The loop index builds both the plate, ABC101 to ABC106, and the date, 2030-01-01 to
            // 2030-01-06. The single-digit day format holds only while i stays below 10.
            MiddleConnect.newservice("ABC10" + i, "Kia", "Gris", "Calle " + i, "Casa", "2030-01-0" + i + " 10:00:00", "1",
                    "Bogotá", "Chía", "Carrera " + i, "", new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            done[0] = true;
                        }
                    }, RuntimeEnvironment.getApplication());
            await(() -> done[0]);
        }
        MisServicios screen = Robolectric.buildActivity(MisServicios.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView1);
        // The adapter is set only when the reply arrives, so a non-null adapter means the list has
        // loaded.
        await(() -> list.getAdapter() != null);
        assertEquals(View.GONE, screen.findViewById(R.id.textViewNoHayServicios).getVisibility());
        // Six services were posted but five are shown, so the oldest, ABC101, is left out and the
        // last row is ABC102.
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2030-01-06 10:00:00", text(row, R.id.textViewFecha));
        assertEquals("ABC106", text(row, R.id.textViewPlaca));
        // Origin and destination each join the address and the city with a comma and a space.
        assertEquals("Calle 6, Bogotá", text(row, R.id.textViewOrigen));
        assertEquals("Carrera 6, Chía", text(row, R.id.textViewDestino));
        // A newly posted service shows the clock icon.
        assertEquals(R.drawable.clock, icon(row));
        assertEquals("ABC102", text(list.getAdapter().getView(4, null, list), R.id.textViewPlaca));

        down(() -> {
            Robolectric.buildActivity(MisServicios.class).setup();
            awaitToast("Se ha presentado un error al contactar al servidor");
        });
    }

    @Test
    public void rowIconFollowsTheState() {
        // The two services differ only in their fifth argument and their last text, and the
        // expected icons follow that difference.
        ServicioAdapter adapter = new ServicioAdapter(Arrays.asList(
                new Servicio("f", "p", "o", "d", "2", "c", "Llegó tu chofer"),
                new Servicio("f", "p", "o", "d", "3", "c", "Cancelado")), RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, null);
        assertEquals(R.drawable.check, icon(row));
        assertEquals("Llegó tu chofer", text(row, R.id.textViewComentario));
        // Passing the first row as convertView checks that a reused row still gets its icon set
        // for the new state.
        assertEquals(R.drawable.x, icon(adapter.getView(1, row, null)));
    }
}
