/*
 * Binds a list of Servicio records to list rows. getCount and getItem read the list passed to the
 * constructor, and getView fills a servicio_row layout with one record's date, plate, origin,
 * destination and message. It also picks a status icon from that record's estado code.
 */
package com.norrono.michofer.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrono.michofer.R;

import java.util.List;

public class ServicioAdapter  extends BaseAdapter{

    List<Servicio> servicios;
    LayoutInflater inflater;

    public ServicioAdapter(List<Servicio> result, Context context) {
        servicios = result;
        inflater= LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return servicios.size();
    }

    @Override
    public Object getItem(int position) {
        return servicios.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row is reused as is, so every field set below must be set again on each call,
        // or it would keep the previous record's values.
        if(convertView==null)
            vi = inflater.inflate(R.layout.servicio_row, null);
        Servicio servicio = servicios.get(position);
        TextView fecha= (TextView) vi.findViewById(R.id.textViewFecha);
        fecha.setText(servicio.getFecha());
        TextView placa= (TextView) vi.findViewById(R.id.textViewPlaca);
        placa.setText(servicio.getPlaca());
        TextView origen= (TextView) vi.findViewById(R.id.textViewOrigen);
        origen.setText(servicio.getOrigen());
        TextView destino = (TextView) vi.findViewById(R.id.textViewDestino);
        destino.setText(servicio.getDestino());
        ImageView estado = (ImageView) vi.findViewById(R.id.imageViewEstado);
        TextView comentario = (TextView) vi.findViewById(R.id.textViewComentario);
        comentario.setText(servicio.getPushMessage());
        // Estado "3" shows the x icon, "2" the check and "1" the clock; getEstado must not return
        // null, since equals is called on it.
        if(servicio.getEstado().equals("3")){
            estado.setImageResource(R.drawable.x);
        }
        if(servicio.getEstado().equals("2")){
            estado.setImageResource(R.drawable.check);
        }
        if(servicio.getEstado().equals("1")){
            estado.setImageResource(R.drawable.clock);
        }

        return vi;
    }
}
